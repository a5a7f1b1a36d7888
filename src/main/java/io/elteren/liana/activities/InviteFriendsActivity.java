/*
 * Hosts a three-page pager of invitation screens with an icon tab strip and one invite button that
 * acts on whichever page is showing. onCreate wires the adapter and the tab strip. invite() works
 * out the class of the current page's fragment, then calls sendInvitations on a fragment taken
 * from the fragment manager's list. onActivityResult passes successful sign-in results on to one
 * of those fragments.
 */
package io.elteren.liana.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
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

public class InviteFriendsActivity extends AppCompatActivity {

    @InjectView(R.id.pagerIndicator)
    InviteTabsLayout mPagerIndicator;
    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.btnInvite)
    TextView mBtnInvite;
    private InvitePagerAdapter mPagerAdapter;
    /**
     * Request code for sign-in; onActivityResult acts only when it arrives together with
     * RESULT_OK.
     */
    private static final int RC_SIGN_IN = 0;
    private Profile mProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        ButterKnife.inject(this);
        mProfile = Profile.getInstance(this);
        Analytics analytics = new Analytics();
        analytics.sendTracking("Invite contacts", this);
        mPagerAdapter = new InvitePagerAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive once created, so their fragments
        // stay in the fragment manager while the user switches tabs.
        mPager.setOffscreenPageLimit(3);
        // One icon per tab, in the order listed.
        Integer[] iconResourceArray = new Integer[]{
                R.drawable.icon_invite_contacts,
                R.drawable.icon_invite_email,
                R.drawable.icon_invite_gplus};
        mPagerIndicator.setIconResourceArray(iconResourceArray);
        mPagerIndicator.setDistributeEvenly(true);
        mPagerIndicator.setDividerColors(Color.TRANSPARENT);
        mPagerIndicator.setViewPager(mPager);
        setBackArrow();
    }

    void setBackArrow() {
        Resources resources = getResources();
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    @OnClick(R.id.btnInvite)
    void invite() {
        // The adapter's getItem is used only to learn the page's class. The fragment that gets
        // sendInvitations is read from the fragment manager's list at a fixed position: 2 for the
        // email page, 1 for the contacts page and 0 for the gplus page. A page of any other class
        // does nothing.
        Fragment fragment = mPagerAdapter.getItem(mPager.getCurrentItem());
        if (fragment.getClass().equals(InviteContactsEmailFragment.class)) {
            InviteContactsEmailFragment frag = (InviteContactsEmailFragment) getSupportFragmentManager().getFragments().get(2);
            frag.sendInvitations();
        } else if (fragment.getClass().equals(InviteContactsFragment.class)) {
            InviteContactsFragment frag = (InviteContactsFragment) getSupportFragmentManager().getFragments().get(1);
            frag.sendInvitations();
        } else if (fragment.getClass().equals(InviteContactsGplusFragment.class)) {
            InviteContactsGplusFragment frag = (InviteContactsGplusFragment) getSupportFragmentManager().getFragments().get(0);
            frag.sendInvitations();
        }
    }


    @OnClick(R.id.btnBack)
    void back() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying RC_SIGN_IN (0) is passed on, to the fragment at position 2 of
        // the fragment manager's list. Any other result stops at the superclass.
        if (resultCode == RESULT_OK && requestCode == RC_SIGN_IN) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(2);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
