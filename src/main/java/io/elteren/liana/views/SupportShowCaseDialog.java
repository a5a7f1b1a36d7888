/*
 * Tour step that presents a support user. It shows a rounded icon and the profile country's flag,
 * and starts fetching the support user as soon as its view is built. goToChris opens that user's
 * profile: on tablets through the tablet MainActivity, otherwise through a ProfileActivity intent.
 * If no user has arrived, it instead ends the tour the same way closeDialog does. Both exits log
 * analytics events and dismiss the dialog.
 */
package io.elteren.liana.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.tablet.MainActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupportShowCaseDialog extends DialogFragment {

    @InjectView(R.id.iv_chris)
    ImageView ivChris;
    @InjectView(R.id.btnChris)
    Button btnChris;
    @InjectView(R.id.btnClose)
    ImageView mBtnClose;
    @InjectView(R.id.flag)
    ImageView mFlag;
    @InjectView(R.id.flagBg)
    ImageView mFlagBg;
    /**
     * Null until getSupportUser succeeds and reset to null on failure, so a tap before the
     * response arrives takes the close path.
     */
    private User user = null;
    private static final int REQUEST_USER_PROFILE = 100;

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.TranslucentCustom);
        
    }

    public static SupportShowCaseDialog newInstance() {
        return new SupportShowCaseDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requested on the window before inflation, since window features must be set before
        // content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_fragment_meet_chris, container, false);
        ButterKnife.inject(this, v);
        // Loads the app icon into the avatar, cropped and resized to 200x200 with a rounded
        // transform.
        Picasso.with(getActivity())
                .load(R.drawable.icon)
                .centerCrop()
                .transform(new RoundedTransformNearby(96, 0))
                .resize(200, 200)
                .into(ivChris);

        // The country string is used as a drawable name; getIdentifier returns 0 when none exists,
        // which hides both flag views. A null country leaves their visibility as the layout
        // defines it.
        if (Profile.getInstance(getActivity()).getCountry()!=null) {
            int flag = getActivity().getResources().getIdentifier(Profile.getInstance(getActivity()).getCountry(), "drawable",
                    getActivity().getPackageName());

            if (flag != 0) {
                mFlag.setVisibility(View.VISIBLE);
                mFlagBg.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(flag).into(mFlag);
            } else {
                mFlag.setVisibility(View.GONE);
                mFlagBg.setVisibility(View.GONE);
            }
        }

        // Asynchronous; the result only sets the user field, which goToChris reads on a later tap.
        LianaApp.apiClient.getSupportUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {


                SupportShowCaseDialog.this.user = user;
            }

            @Override
            public void failure(RetrofitError error) {
                SupportShowCaseDialog.this.user = null;
            }
        });

        return v;
    }

    @OnClick(R.id.btnChris)
    void goToChris() {
        new Analytics().sendEvent("View Support profile", "Tour", getActivity());
        // Without a loaded user there is no profile to show, so the tour ends with the same
        // profile flags as closeDialog.
        if (user == null) {
            Profile.getInstance(getActivity()).setFirstTime(false);
            Profile.getInstance(getActivity()).setSecondTime(true);
            dismiss();
            return;
        }

        // The isTablet resource chooses between handing the user to the tablet activity and
        // launching ProfileActivity.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            ((io.elteren.liana.tablet.MainActivity) getActivity()).goToChris(user);
            dismiss();
        } else {
            // Copies profile fields into extras. This path needs getLastCoordinate() and its
            // coordinate to be non-null, or building the intent throws.
            Intent i = new Intent(getActivity(), ProfileActivity.class);
            i.putExtra("name", user.getDisplayName());
            i.putExtra("image", user.getAvatarUrl());
            i.putExtra("country", user.getCountry());
            i.putExtra("latitude", user.getLastCoordinate().getCoordinate().getLat());
            i.putExtra("longitude", user.getLastCoordinate().getCoordinate().getLng());
            i.putExtra("user_id", user.getId());
            i.putExtra("about_me", user.getAboutMe());
            i.putExtra("block", false);
            i.putExtra("flag", false);
            dismiss();
            startActivityForResult(i, REQUEST_USER_PROFILE);
        }
    }

    @OnClick(R.id.btnClose)
    void closeDialog() {
        new Analytics().sendEvent("Close tour", "Tour", getActivity());
        // Marks the first run as done and the second as started; goToChris does the same when no
        // user has loaded.
        Profile.getInstance(getActivity()).setFirstTime(false);
        Profile.getInstance(getActivity()).setSecondTime(true);
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
