/*
 * Shows a read-only summary of the signup data held in the Profile singleton: full name, country
 * with its flag drawable, language names and the English names of the chosen interests. Each entry
 * falls back to the preview_none text when it is empty. The back arrow closes the screen, and
 * start opens the phone or tablet main activity in a new task. Tablets may rotate freely and
 * switch screens without a transition animation, while phones stay in portrait.
 */
package io.elteren.liana.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Last onboarding step: shows the name, country, languages and interests stored in Profile, and
 * opens the main screen in a cleared task.
 */
public class SignUpPreviewActivity extends AppCompatActivity {

    private Profile mProfile;
    /**
     * Read from the isTablet resource in onCreate; it decides the orientation, which main activity
     * start opens, and whether transitions are suppressed.
     */
    private boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_preview);

        mProfile = Profile.getInstance(this);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // SENSOR lets tablets follow the device's rotation; phones are locked to portrait.
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A screen view is tracked under this name each time the activity is created, including
        // after a rotation on tablets.
        new Analytics().sendTracking("Profile preview", this);

        TextView title = (TextView) findViewById(R.id.title);
        TextView name = (TextView) findViewById(R.id.previewName);
        TextView country = (TextView) findViewById(R.id.previewCountry);
        TextView languages = (TextView) findViewById(R.id.previewLanguages);
        TextView interests = (TextView) findViewById(R.id.previewInterests);
        ImageView flag = (ImageView) findViewById(R.id.previewFlag);
        Button start = (Button) findViewById(R.id.btnStart);

        title.setTypeface(LianaApp.fontRegular);
        name.setTypeface(LianaApp.fontRegular);
        country.setTypeface(LianaApp.fontLight);
        languages.setTypeface(LianaApp.fontLight);
        interests.setTypeface(LianaApp.fontLight);
        start.setTypeface(LianaApp.fontLight);

        // First and last names are joined with one space; a null part prints as "null".
        name.setText(mProfile.getFirstName() + " " + mProfile.getLastName());

        // "00" and an empty code both mean no country was picked.
        String countryCode = mProfile.getCountry();
        if (countryCode == null || countryCode.equals("") || countryCode.equals("00")) {
            country.setText(R.string.preview_none);
        } else {
            // An empty language with the code as region gives the country's name in the device's
            // default locale, for example "DE" reads as Germany on an English device.
            country.setText(new Locale("", countryCode).getDisplayCountry());
            // Flag drawables are named by the lower-cased code, for example "NL" becomes "nl".
            // getIdentifier returns 0 when there is no such drawable, and the flag view then keeps
            // its layout image.
            int flagID = getResources().getIdentifier(countryCode.toLowerCase(), "drawable", getPackageName());
            if (flagID != 0) {
                flag.setImageResource(flagID);
            }
        }

        List<String> languageNames = new ArrayList<String>();
        Set<String> languageCodes = mProfile.getLanguages();
        if (languageCodes != null) {
            for (String code : languageCodes) {
                // Codes are trimmed and named in English whatever the device language, so " de"
                // becomes German; the order follows the set's iteration order.
                languageNames.add(new Locale(code.trim(), "").getDisplayLanguage(Locale.US));
            }
        }
        // For example, the codes de and fr give "German, French"; an empty result shows
        // preview_none.
        languages.setText(languageNames.isEmpty() ? getString(R.string.preview_none) : TextUtils.join(", ", languageNames));

        // Stored interest ids are named through the catalogue; ids it does not know are left out.
        List<String> interestNames = new ArrayList<String>();
        Set<String> interestIds = mProfile.getInterests();
        ArrayList<Interest> catalogue = mProfile.getInterestsList();
        if (interestIds != null && catalogue != null) {
            // Looping over the catalogue rather than the stored ids puts the names in catalogue
            // order.
            for (Interest interest : catalogue) {
                if (interestIds.contains(interest.getId())) {
                    // Only the English localisation is shown, whatever the device language.
                    interestNames.add(interest.getLocalization().getEn());
                }
            }
        }
        interests.setText(interestNames.isEmpty() ? getString(R.string.preview_none) : TextUtils.join(", ", interestNames));

        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        btnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    /**
     * The onboarding screens are cleared with the task, so back leaves the app from the main
     * screen.
     */
    void start() {
        Intent i;
        if (isTablet) {
            i = new Intent(this, io.elteren.liana.tablet.MainActivity.class);
        } else {
            i = new Intent(this, MainActivity.class);
        }
        // CLEAR_TASK takes effect only together with NEW_TASK: every activity in this task is
        // finished before the main screen starts.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        if (isTablet) {
            // Setting both animations to 0 right after startActivity removes the transition for
            // this switch on tablets.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void finish() {
        // Overridden so that the back arrow, and any other call to finish, also skips the closing
        // animation on tablets; the override must come after super.finish() to take effect.
        super.finish();
        if (isTablet) {
            overridePendingTransition(0, 0);
        }
    }
}
