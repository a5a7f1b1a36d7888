/*
 * A screen for editing the user's about-me text. onCreate binds the views, fixes the orientation,
 * fills the box from the stored Profile with the cursor at the end, and focuses it. Leaving by the
 * back button or by any other call to finish saves the trimmed text locally, sends it to the
 * server, hides the keyboard and returns RESULT_OK. The server reply arrives later and only logs
 * or shows a toast.
 */
package io.elteren.liana.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class AboutYouActivity extends AppCompatActivity {
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.txtAboutYou)
    EditText mTxtAboutYou;
    private Profile mProfile;
    private boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_you);
        ButterKnife.inject(this);

        // The flag comes from a boolean resource, so its value follows the device's resource
        // qualifiers. Tablets rotate with the sensor and phones stay in portrait.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        title.setTypeface(LianaApp.fontRegular);
        mTxtAboutYou.setTypeface(LianaApp.fontLight);
        mProfile = Profile.getInstance(AboutYouActivity.this);

        // With no saved text, the box is left empty.
        if (mProfile.getAboutMe() != null){
            mTxtAboutYou.setText(mProfile.getAboutMe());
            // Moves the cursor past the last character so typing continues the existing text.
            mTxtAboutYou.setSelection(mTxtAboutYou.getText().length());
        }

        mTxtAboutYou.requestFocus();
        setBackArrow();
    }

    /**
     * Draws the arrow drawable in white on the back button.
     */
    void setBackArrow() {
        Resources res = this.getResources();
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(res);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    /**
     * Reached through the injector's debounced click listener.
     */
    @OnClick(R.id.btnBack)
    void back() {
        this.finish();
    }

    @Override
    public void finish() {
        // The profile and the server request both take the trimmed text, which may be "".
        mProfile.setAboutMe(mTxtAboutYou.getText().toString().trim());

        // This runs on every finish, even when the box is empty. Only the about-me slot is
        // filled; all other fields are null. A failed request is shown after this screen has gone.
        LianaApp.apiClient.storeMyProperties(new EditUser(null, null, mTxtAboutYou.getText().toString().trim(), null, null, null, null, null), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                System.out.println("About me saved successfully");
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(AboutYouActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
            }
        });
        // RESULT_OK is set before the server answers, so the caller gets it even if the request
        // later fails.
        this.setResult(Activity.RESULT_OK);

        // The keyboard is hidden before super.finish, while the focused view and its window token
        // still exist.
        hideKeyboard();
        super.finish();
        // On tablets the exit animation is turned off.
        if (isTablet)
        this.overridePendingTransition(0,0);
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
     */
    private void hideKeyboard() {
        // Only hide the keyboard when a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
