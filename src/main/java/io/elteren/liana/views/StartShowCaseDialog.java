/*
 * Shows a first-run tour step as a translucent, untitled DialogFragment with a pulsing circle and
 * two exits. goToNearby logs an analytics event, asks the hosting MainActivity to open the nearby
 * list and dismisses. closeDialog logs an event, clears the profile's first-time flag, sets its
 * second-time flag and dismisses. Bound views are released in onDestroyView.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.service.Analytics;

public class StartShowCaseDialog extends DialogFragment {

    @InjectView(R.id.iv_nearby)
    ImageView mButtonNearby;
    @InjectView(R.id.btnClose)
    ImageView mBtnClose;
    @InjectView(R.id.circle)
    RelativeLayout mCircle;
    private static final int REQUEST_USER_PROFILE = 100;

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.TranslucentCustom);

    }

    public static StartShowCaseDialog newInstance() {
        return new StartShowCaseDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, so this comes
        // before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_fragment_start, container, false);
        ButterKnife.inject(this, v);
        Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        // Starts the pulse right away, so it runs while the dialog is showing.
        mCircle.startAnimation(pulse);
        return v;
    }

    @OnClick(R.id.iv_nearby)
    public void goToNearby() {
        // The host activity is cast to io.elteren.liana.activities.MainActivity, so this dialog
        // must be shown from that activity.
        new Analytics().sendEvent("Go to nearby list", "Tour", getActivity());
        ((MainActivity) getActivity()).goToNearby();
        dismiss();
    }

    @OnClick(R.id.btnClose)
    void closeDialog() {
        new Analytics().sendEvent("Close tour", "Tour", getActivity());
        // Only the close path updates these profile flags; leaving through goToNearby does not.
        Profile.getInstance(getActivity()).setFirstTime(false);
        Profile.getInstance(getActivity()).setSecondTime(true);
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields so the fragment holds no views after its view is destroyed.
        ButterKnife.reset(this);
    }
}
