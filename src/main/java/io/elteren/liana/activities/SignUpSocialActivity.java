/*
 * Collects name, optional email, country and a show-on-map choice, prefilled from the stored
 * Profile. Country choice goes through CountryActivity with startActivityForResult and request
 * code COUNTRY, and onActivityResult updates countryCode and the button label. On Next, signup
 * validates the fields, sends the properties and any email to the API client asynchronously, then
 * opens the languages screen at once. countryCode is the state shared by the prefill, the picker
 * round trip and the request.
 */
package io.elteren.liana.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.Configuration;
import com.kyleduo.switchbutton.SwitchButton;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.requests.EditUser;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpSocialActivity extends AppCompatActivity {

    @InjectView(R.id.btnBack) ImageView mBtnBack;
    @InjectView(R.id.title) TextView mTitle;
    @InjectView(R.id.showMeOnMap) TextView mShowMeOnMap;

    @InjectView(R.id.firstName) EditText mFirstName;
    @InjectView(R.id.lastName) EditText mLastName;
    @InjectView(R.id.emailAddress) EditText mEmailAddress;

    @InjectView(R.id.btnSelectCountry) TextView mBtnSelectCountry;

    @InjectView(R.id.textSelect) TextView textSelect;

    @InjectView(R.id.switchShowMeOnMap) SwitchButton mSwitchShowMeOnMap;

    @InjectView(R.id.btnNext) Button mBtnNext;

    /**
     * Profile singleton, read for the prefill and written by the storeMyProperties success
     * callback.
     */
    private Profile mProfile;
    /**
     * Country code held for the request and the picker; the value "00" leaves the button without a
     * country name.
     */
    private String countryCode;
    final int COUNTRY = 200;
    private boolean isTablet = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_social);
        ButterKnife.inject(this);

        // Tablets, per a boolean resource, may rotate freely and get no transition animations;
        // phones are locked to portrait.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mProfile = Profile.getInstance(this);
        mTitle.setTypeface(LianaApp.fontRegular);
        mFirstName.setTypeface(LianaApp.fontLight);
        mLastName.setTypeface(LianaApp.fontLight);
        mEmailAddress.setTypeface(LianaApp.fontLight);
        mBtnNext.setTypeface(LianaApp.fontLight);
        mBtnSelectCountry.setTypeface(LianaApp.fontLight);
        mShowMeOnMap.setTypeface(LianaApp.fontLight);
        textSelect.setTypeface(LianaApp.fontLight);

        mFirstName.setText(mProfile.getFirstName());
        mLastName.setText(mProfile.getLastName());
        mEmailAddress.setText(mProfile.getEmail());

        // For a stored code such as "nl" the button shows new Locale("",
        // "nl").getDisplayCountry(), e.g. "Netherlands" under an English locale; for "00" no name
        // is set. countryCode ends up equal to the stored code in both branches, because only
        // setText belongs to the else.
        if (mProfile.getCountry() != null) {
            if (mProfile.getCountry().equals("00"))
                countryCode = "00";
            else
                mBtnSelectCountry.setText(new Locale("", mProfile.getCountry()).getDisplayCountry());
                countryCode = mProfile.getCountry();
        }

        mSwitchShowMeOnMap.setChecked(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Switch sizes come from the density-scaled default configuration before the off and on
        // colours are applied.
        Configuration conf = Configuration.getDefault(metrics.density);

        conf.setOffColor(getResources().getColor(R.color.blue_lighten));
        conf.setOnColor(getResources().getColor(R.color.blue_pressed));
        mSwitchShowMeOnMap.setConfiguration(conf);

        setBackArrow();
    }

    void setBackArrow() {
        Resources resources = this.getResources();
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    @OnClick(R.id.btnNext) void signup() {
        Intent i;

        String firstname = mFirstName.getText().toString();
        String lastname = mLastName.getText().toString();
        String email = mEmailAddress.getText().toString();

        // Checks run first name, last name, then email; the first failure shows a toast, focuses
        // that field and returns before any request is sent.
        if (TextUtils.isEmpty(firstname)) {
            Toast.makeText(this, R.string.error_empty_name, Toast.LENGTH_SHORT).show();
            mFirstName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(lastname)) {
            Toast.makeText(this, R.string.error_empty_surname, Toast.LENGTH_SHORT).show();
            mLastName.requestFocus();
            return;
        }

        // An empty email passes; a non-empty one must satisfy Utils.isValidEmail.
        if (!email.equals("") && !Utils.isValidEmail(email)) {
            Toast.makeText(this, R.string.error_empty_email, Toast.LENGTH_SHORT).show();
            mEmailAddress.requestFocus();
            return;
        }

        String isShowMeOnMaps = "1";
        if (!mSwitchShowMeOnMap.isChecked()) {
            isShowMeOnMaps = "0";
        }

        // Names are trimmed and the country lowercased, so "NL" goes out as "nl", and the map
        // choice is sent as "1" or "0". On success the profile takes the names and country
        // returned by the server, but reads the map flag from the switch at callback time; a
        // failure leaves the profile unchanged.
        LianaApp.apiClient.storeMyProperties(new EditUser(mFirstName.getText().toString().trim(), mLastName.getText().toString().trim(), null, countryCode.toLowerCase(), isShowMeOnMaps, null, null, null), new Callback<User>() {

            @Override
            public void success(User user, Response response) {
                mProfile.setFirstName(user.getFirstname());
                mProfile.setLastName(user.getLastname());
                mProfile.setCountry(user.getCountry());
                mProfile.setShowOnMap(mSwitchShowMeOnMap.isChecked());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        // The email goes out in a separate call, only when non-empty, and its outcome is ignored.
        if (email != null && !email.equals("")) {
            LianaApp.apiClient.setEmailAddress(email, new Callback<General>() {
                @Override
                public void success(General general, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

        // Started without waiting for either callback; NEW_TASK with CLEAR_TASK removes this
        // activity and everything beneath it from the back stack.
        i = new Intent(this, SignUpLanguagesActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        if (isTablet) {
            overridePendingTransition(0, 0);
        }
    }

    @OnClick(R.id.btnSelectCountry) void selectCountry() {
        Intent i = new Intent(this, CountryActivity.class);

        // The current code, possibly null or "00", is passed to the picker under SELECTED_COUNTRY.
        i.putExtra("SELECTED_COUNTRY", countryCode);
        startActivityForResult(i, COUNTRY);
        if (isTablet) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned code of two or more characters replaces countryCode: "00" clears the button
        // text, any other code shows its display name. An empty result is handled by the second
        // block, which resets to "00" and shows a long error toast; a one-character result changes
        // nothing.
        if (requestCode == COUNTRY && resultCode == RESULT_OK) {
            if (data.getStringExtra("country").length() > 1) {
                if (data.getStringExtra("country").equals("00")) {
                    countryCode = "00";
                    mBtnSelectCountry.setText("");
                } else
                    mBtnSelectCountry.setText(new Locale("", data.getStringExtra("country")).getDisplayCountry());
                countryCode = data.getStringExtra("country");
            }
        }

        if (requestCode == COUNTRY && resultCode == RESULT_OK) {
            if (data.getStringExtra("country").equals("")) {
                countryCode = "00";
                mBtnSelectCountry.setText("");
                Toast.makeText(this, R.string.country_pick_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
