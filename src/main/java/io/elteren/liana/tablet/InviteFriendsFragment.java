/*
 * Shows three invite pages (contacts, email and Google+) in a ViewPager under an icon tab strip,
 * and sends invitations from the page in view. onCreateView sets up the adapter and the tab strip.
 * invite takes the class of the current page and calls sendInvitations on every fragment of that
 * class held by the activity's fragment manager. back pops the "invite" back-stack entry.
 */
package io.elteren.liana.tablet;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.adapters.InvitePagerAdapter;
import io.elteren.liana.fragments.InviteContactsEmailFragment;
import io.elteren.liana.fragments.InviteContactsFragment;
import io.elteren.liana.fragments.InviteContactsGplusFragment;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;
import io.elteren.liana.views.InviteTabsLayout;

public class InviteFriendsFragment extends Fragment {

    private static final int RC_SIGN_IN = 0;

    private InvitePagerAdapter mPagerAdapter;

    @InjectView(R.id.pagerIndicator) InviteTabsLayout mPagerIndicator;
    @InjectView(R.id.pager) ViewPager mPager;
    @InjectView(R.id.btnBack) ImageView mBtnBack;
    @InjectView(R.id.btnInvite) TextView mBtnInvite;

    private Profile mProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_invite_friends, container, false);

        ButterKnife.inject(this, v);

        mProfile = Profile.getInstance(getActivity());

        // The adapter works on the activity's fragment manager, so the page fragments are
        // registered there, which is why invite searches that manager for them.
        mPagerAdapter = new InvitePagerAdapter(getActivity().getSupportFragmentManager(), getActivity());

        mPager.setAdapter(mPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so a page keeps its state
        // while it is off screen.
        mPager.setOffscreenPageLimit(3);

        // The tab strip shows these icons in this order.
        Integer[] iconResourceArray = {R.drawable.icon_invite_contacts, R.drawable.icon_invite_email, R.drawable.icon_invite_gplus};

        mPagerIndicator.setIconResourceArray(iconResourceArray);
        mPagerIndicator.setDistributeEvenly(true);
        // A colour of 0 is fully transparent, so the dividers between tabs are not visible.
        mPagerIndicator.setDividerColors(0);
        mPagerIndicator.setViewPager(mPager);

        setBackArrow();

        return v;
    }

    /**
     * Puts a white DrawerArrowDrawable on the back button, then applies setParameter(1.0f) once it
     * is attached.
     */
    void setBackArrow() {

        final Resources resources = getResources();

        final DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);

        drawerArrowDrawable.setParameter(1.0f);

    }

    @OnClick(R.id.btnInvite)
    void invite() {
        // Only the class of this fragment is used. The instances that send the invitations are
        // looked up in the manager, so every attached fragment of that class receives the call.
        Fragment fragment = mPagerAdapter.getItem(mPager.getCurrentItem());
        if(fragment.getClass().equals(InviteContactsEmailFragment.class)) {
            for(Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
                if(f.getClass().equals(InviteContactsEmailFragment.class)) {
                    InviteContactsEmailFragment frag = (InviteContactsEmailFragment) f;
                    frag.sendInvitations();
                }
            }
        } else if(fragment.getClass().equals(InviteContactsFragment.class)) {
            for(Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
                if(f.getClass().equals(InviteContactsFragment.class)) {
                    InviteContactsFragment frag = (InviteContactsFragment) f;
                    frag.sendInvitations();
                }
            }
        } else if(fragment.getClass().equals(InviteContactsGplusFragment.class)) {
            for(Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
                if(f.getClass().equals(InviteContactsGplusFragment.class)) {
                    InviteContactsGplusFragment frag = (InviteContactsGplusFragment) f;
                    frag.sendInvitations();
                }
            }
        }
    }

    @OnClick(R.id.btnBack)
    void back() {
        // The pop is inclusive, so the "invite" entry itself and every entry above it are removed.
        getActivity().getSupportFragmentManager().popBackStack("invite", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Clears the bound view fields so the fragment does not keep the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics analytics = new Analytics();
        analytics.sendTracking("Invite contacts", getActivity());
    }
}
