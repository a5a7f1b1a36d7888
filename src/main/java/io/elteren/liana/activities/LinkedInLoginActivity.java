package io.elteren.liana.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.elteren.liana.R;

/**
 * Plain stand-in for the LinkedIn sign-in screen (LinkedIn's service can't be reached here): it
 * hands back the token of an already signed-in LinkedIn person, read from the system property
 * "liana.linkedin.token" that the start and the tests set (ApiServer.linkedInToken gives one).
 * The token is what the LinkedIn profile call at "liana.linkedin.url" accepts as Bearer.
 */
public class LinkedInLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkedin_login);

        String token = System.getProperty("liana.linkedin.token");
        if (token == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("token", token);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
