/*
 * Shows a translucent dialog without a title, with a pulsing circle and two actions: open a
 * support chat or close the tour. ButterKnife.inject in onCreateView fills mCircle and wires both
 * buttons, and onDestroyView undoes the field binding through reset. openChat hands off to the
 * host activity, whose expected type depends on the isTablet resource. closeDialog updates the
 * first-time and second-time flags in Profile and ends the host activity.
 */
package io.elteren.liana.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.tablet.MainActivity;

public class ProfileShowCaseDialog extends DialogFragment {

    @InjectView(R.id.circle)
    RelativeLayout mCircle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.TranslucentCustom);
    }

    public static ProfileShowCaseDialog newInstance() {
        return new ProfileShowCaseDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_fragment_profile, container, false);

        // Must run before mCircle is used below, since the field stays null until injection.
        ButterKnife.inject(this, view);

        // Pulse animation on the circle
        Animation pulseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        mCircle.startAnimation(pulseAnimation);
        return view;
    }

    @OnClick(R.id.iv_chat)
    void openChat() {
        new Analytics().sendEvent("Say hello to support", "Tour", getActivity());
        // The cast follows the isTablet flag: on tablets the host must be a MainActivity and on
        // phones a ProfileActivity, otherwise a ClassCastException is thrown.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.chatChris();
        } else {
            ProfileActivity profileActivity = (ProfileActivity) getActivity();
            profileActivity.sayHello();
        }
        dismiss();
    }

    @OnClick(R.id.btnClose)
    void closeDialog() {
        new Analytics().sendEvent("Close tour", "Tour", getActivity());
        // The first-time flag is cleared and the second-time flag set, in that order, on the
        // shared Profile instance.
        Profile.getInstance(getActivity()).setFirstTime(false);
        Profile.getInstance(getActivity()).setSecondTime(true);
        dismiss();
        // Closing the tour ends the whole host activity, not only this dialog.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

}
