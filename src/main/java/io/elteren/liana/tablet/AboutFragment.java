/*
 * Lets the user edit the "about me" text of their own profile. onCreateView inflates the layout,
 * binds the views through ButterKnife, fills the field from Profile and focuses it. The back
 * button runs finish, which writes the text to the profile and to the server and hides the
 * keyboard. It then tells the fragment tagged "edit" that the edit is done, using request code
 * ABOUT_YOU, and pops the back stack through the entry named "about". onDestroyView clears the
 * bindings again.
 */
package io.elteren.liana.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.requests.EditUser;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.views.DrawerArrowDrawable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutFragment extends Fragment {
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.txtAboutYou)
    EditText mTxtAboutYou;
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    private Profile mProfile;
    /**
     * Request code passed to EditProfileFragment.onActivityResult in finish.
     */
    final int ABOUT_YOU = 400;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_you, container, false);
        // Binding must come before the typeface calls below, since the annotated fields are null
        // until inject runs.
        ButterKnife.inject(this, v);
        title.setTypeface(LianaApp.fontRegular);
        mTxtAboutYou.setTypeface(LianaApp.fontLight);
        mProfile = Profile.getInstance(getActivity());
        // With no stored text the field keeps the layout's contents. With text, the cursor goes
        // after the last character, so a 12-character text puts the selection at 12.
        if (mProfile.getAboutMe() != null) {
            mTxtAboutYou.setText(mProfile.getAboutMe());
            mTxtAboutYou.setSelection(mTxtAboutYou.getText().length());

        }
        mTxtAboutYou.requestFocus();
        setBackArrow();
        return v;
    }

    /**
     * Replaces the back button's image with a white DrawerArrowDrawable and sets its parameter to
     * 1 after it is attached.
     */
    void setBackArrow() {
        Resources resources = getResources();

        final DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));

        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    @OnClick(R.id.btnBack)
    void back() {
        finish();
    }

    public void finish () {
        // The profile and the server request both take the trimmed text, which may be empty. A
        // failed request is shown once this screen has gone, so the activity is kept for it.
        mProfile.setAboutMe(mTxtAboutYou.getText().toString().trim());
        final Context context = getActivity();
        LianaApp.apiClient.storeMyProperties(new EditUser(null, null,
                mTxtAboutYou.getText().toString().trim(), null, null, null, null, null), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                System.out.println("About me saved successfully");
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, R.string.network_down_title, Toast.LENGTH_LONG).show();
            }
        });
        hideKeyboard();
        ((EditProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("edit")).onActivityResult(ABOUT_YOU, getActivity().RESULT_OK, null);
        // POP_BACK_STACK_INCLUSIVE removes the "about" entry itself as well as every entry above
        // it.
        getActivity().getSupportFragmentManager().popBackStack("about", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus. HIDE_NOT_ALWAYS
     * leaves the keyboard open if the user opened it explicitly.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, so the fragment drops its views when its view hierarchy is
        // destroyed while the fragment itself lives on.
        ButterKnife.reset(this);
    }
}
