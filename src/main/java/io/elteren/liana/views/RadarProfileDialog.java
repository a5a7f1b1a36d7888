/*
 * Shows a summary of a user from the radar: name, distance, interests, avatar and country flag.
 * newInstance packs the user's fields into an arguments Bundle, and onCreateView reads that Bundle
 * back, keeps it in bundle and fills the injected views. profile then passes the same data on,
 * either as a ProfileFragment added to MainActivity on tablets or as intent extras to
 * ProfileActivity on phones, so profile relies on onCreateView having run first.
 */
package io.elteren.liana.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.beans.Item;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.tablet.MainActivity;
import io.elteren.liana.tablet.ProfileFragment;

import java.util.ArrayList;
import java.util.Locale;

public class RadarProfileDialog extends DialogFragment {

    @InjectView(R.id.display_name)
    TextView mDisplayName;
    @InjectView(R.id.tv_distanceFromYou)
    TextView mTvDistanceFromYou;
    @InjectView(R.id.interests)
    RoundedPicker mInterests;
    @InjectView(R.id.image)
    ImageView mImage;
    @InjectView(R.id.flagBg)
    ImageView mFlagBg;
    @InjectView(R.id.flag)
    ImageView mFlag;
    @InjectView(R.id.rm_image)
    RelativeLayout mRmImage;
    @InjectView(R.id.mainLayout)
    RelativeLayout mMainLayout;

    /**
     * Set in onCreateView and used only there, to look up the full interests list.
     */
    private Profile mProfile;
    /**
     * Arguments captured in onCreateView and read again by profile; null until the view has been
     * created.
     */
    private Bundle bundle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.TranslucentCustom);
    }

    /**
     * Returns a new dialog, not this one, whose arguments hold the user's fields under the keys
     * that onCreateView and profile read. Latitude, longitude and seconds_ago all come from
     * getLastCoordinate, so the user must have a last coordinate with a coordinate.
     */
    public RadarProfileDialog newInstance(UsersList user) {
        RadarProfileDialog frag = new RadarProfileDialog();
        Bundle args = new Bundle();
        args.putString("name", user.getDisplayName());
        args.putString("user_id", user.getId());
        args.putString("country", user.getCountry());
        args.putString("image", user.getAvatarUrl());
        args.putDouble("latitude", user.getLastCoordinate().getCoordinate().getLat());
        args.putDouble("longitude", user.getLastCoordinate().getCoordinate().getLng());
        args.putStringArray("interests", user.getInterests());
        args.putFloat("distance", user.getDistance());
        args.putDouble("seconds_ago", user.getLastCoordinate().getSecondsAgo());
        args.putString("about_me", user.getAboutMe());
        args.putBoolean("block", user.isBlocked());
        args.putBoolean("flag", user.isFlagged());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.dialog_fade_anim);
        View view = inflater.inflate(R.layout.dialog_fragment_radar_profile, container, false);

        ButterKnife.inject(this, view);
        // The dialog must be created through newInstance so that arguments exist here.
        bundle = getArguments();
        mProfile = Profile.getInstance(getActivity());
        // Each user interest id is matched, ignoring case, against every interest in the Profile's
        // list and shown with its English name. Ids with no match are dropped, and duplicates give
        // duplicate items: user ids [a, B] against list ids a, b, c give items a and b.
        if (bundle.getStringArray("interests") != null) {
            ArrayList<Item> items = new ArrayList<>();
            for (String userInterestId : bundle.getStringArray("interests")) {
                for (Interest interest : mProfile.getInterestsList()) {
                    if (userInterestId.equalsIgnoreCase(interest.getId())) {
                        items.add(new Item(interest.getId(), interest.getLocalization().getEn()));
                    }
                }
            }
            mInterests.setItems(items);
            // Draw the interests as not clickable once the layout is done
            mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            mInterests.drawItemViewNotClickable(true,true);

                            mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
        mDisplayName.setText(bundle.getString("name"));
        // The distance is in metres, as the radar stores it when drawing. Non-US locales show it
        // as stored, while the US locale turns it into yards (1 m is about 1.0936 yd) and uses the
        // yards label, e.g. 100 shows as 109. The int cast truncates, so 12.9 shows as 12.
        if (!Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())) {
            mTvDistanceFromYou.setText(((int) bundle.getFloat("distance")) + " " + getActivity().getString(R.string.from_you));
        } else {
            mTvDistanceFromYou.setText(((int) (1.0936 * bundle.getFloat("distance"))) + " " + getActivity().getString(R.string.from_you_yards));
        }
        // Profile picture
        Picasso.with(getActivity())
                .load(bundle.getString("image"))
                .centerCrop()
                .transform(new RoundedTransformNearby(96, 0))
                .resize(200, 200)
                .into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // If the user image fails to load, the default avatar is shown with the
                        // same crop, size and rounding, unless the dialog has been closed since.
                        if (getActivity() != null) {
                            Picasso.with(getActivity())
                                    .load(R.drawable.default_avatar)
                                    .centerCrop()
                                    .error(R.drawable.default_avatar)
                                    .transform(new RoundedTransformNearby(96, 0))
                                    .resize(200, 200)
                                    .into(mImage);
                        }
                    }
                });
        // Flag country
        int resID = getActivity().getResources().getIdentifier(bundle.getString("country"), "drawable", getActivity().getPackageName());
        if (resID != 0) {
            mFlag.setVisibility(View.VISIBLE);
            mFlagBg.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(resID)
                    .into(mFlag);
        } else {
            mFlag.setVisibility(View.GONE);
            mFlagBg.setVisibility(View.GONE);
        }

        return view;
    }

    @OnClick(R.id.btnVisitProfile)
    public void profile() {
        // Tablet path: ProfileFragment receives the whole Bundle, so it sees every key newInstance
        // set. It is added over detailsFrame with a back-stack entry, so Back removes it, entering
        // from the right and leaving to the right when popped.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            Fragment profileFragment = new ProfileFragment();
            profileFragment.setArguments(bundle);
            FragmentTransaction ft = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            ft.add(R.id.detailsFrame, profileFragment).addToBackStack("profile").commit();
            dismiss();
        } else {
            // Phone path: only name, user_id, country, image, latitude, longitude and interests
            // are copied as extras; distance, seconds_ago, about_me, block and flag are not passed
            // to ProfileActivity.
            Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
            profileIntent.putExtra("name", bundle.getString("name"));
            profileIntent.putExtra("user_id", bundle.getString("user_id"));
            profileIntent.putExtra("country", bundle.getString("country"));
            profileIntent.putExtra("image", bundle.getString("image"));
            profileIntent.putExtra("latitude", bundle.getDouble("latitude"));
            profileIntent.putExtra("longitude", bundle.getDouble("longitude"));
            profileIntent.putExtra("interests", bundle.getStringArray("interests"));
            startActivity(profileIntent);
            dismiss();
        }

    }

    @OnClick(R.id.btnClose)
    void closeDialog() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the eight view fields once the view is gone; bundle and mProfile keep their
        // values.
        ButterKnife.reset(this);
    }
}
