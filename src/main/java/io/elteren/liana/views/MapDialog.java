/*
 * Shows a translucent, untitled dialog whose circle view pulses as soon as the layout is bound.
 * The nearby button replaces it with a non-cancelable SupportShowCaseDialog shown through the
 * activity's fragment manager. The close button marks the profile as past its first run and only
 * dismisses, leaving the host activity open. ButterKnife binding is reset in onDestroyView.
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

public class MapDialog extends DialogFragment {

    @InjectView(R.id.circle)
    RelativeLayout mCircle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(),R.style.TranslucentCustom);
    }
    public static MapDialog newInstance() {
        return new MapDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_map_tablet, container, false);
        ButterKnife.inject(this, v);
        // mCircle is set only by the inject call above, so the animation must start after binding.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        mCircle.startAnimation(animation);
        return v;
    }

    @OnClick(R.id.iv_nearby)
    public void goToNearby(){
        SupportShowCaseDialog dialog = new SupportShowCaseDialog();
        dialog=SupportShowCaseDialog.newInstance();
        // Making it non-cancelable means back or an outside touch cannot skip this step; the new
        // dialog is shown before this one is dismissed.
        dialog.setCancelable(false);
        dialog.show(getActivity().getFragmentManager(), "nearby_dialog");
        dismiss();
    }

    @OnClick(R.id.btnClose)
    void closeDialog() {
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
