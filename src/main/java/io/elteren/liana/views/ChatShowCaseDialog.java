/*
 * Shows a translucent, untitled dialog that ends the guided tour. onCreateView inflates and binds
 * the layout, and both buttons log the same analytics event before calling finishTour. finishTour
 * marks the profile as past its first run and dismisses the dialog. It then either tells a tablet
 * MainActivity that the tour ended or finishes the host activity with RESULT_OK.
 */
package io.elteren.liana.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.tablet.MainActivity;

public class ChatShowCaseDialog extends DialogFragment{


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new Dialog(getActivity(),R.style.TranslucentCustom);
    }
    public static ChatShowCaseDialog newInstance() {
        return new ChatShowCaseDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so it is done
        // here ahead of inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_thats_it, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @OnClick(R.id.btnGoHome)
    void goToChris(){
        new Analytics().sendEvent("Finish tour", "Tour", getActivity());
        finishTour();
    };

    @OnClick(R.id.btnClose)
    void closeDialog() {
        new Analytics().sendEvent("Finish tour", "Tour", getActivity());
        finishTour();
    }

    public void finishTour(){
        Profile.getInstance(getActivity()).setFirstTime(false);
        Profile.getInstance(getActivity()).setSecondTime(true);
        dismiss();
        // On tablets the host is cast to MainActivity, so the dialog must be shown from that
        // activity there; on phones the host closes and its caller gets RESULT_OK.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)){
            ((MainActivity)getActivity()).tourEnd();
        }else{
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
