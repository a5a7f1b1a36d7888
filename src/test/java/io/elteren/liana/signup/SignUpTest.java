/*
 * Drives the email sign-up screen under Robolectric and checks what the app stores locally and
 * what reaches the server. One test fills every field and picks a country through the picker's
 * search. It then expects the languages screen, a signed-in profile and a server record with the
 * typed names. Another clicks Next after each field is filled in turn and expects one validation
 * toast per step. A third makes the login after sign-up fail. The last checks the picker's first
 * row on its own.
 */
package io.elteren.liana.signup;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.CountryActivity;
import io.elteren.liana.activities.SignUpActivity;
import io.elteren.liana.activities.SignUpLanguagesActivity;
import io.elteren.liana.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends SignUpFlowTest {

    /**
     * Builds a fresh splash screen, taps its sign-up button and opens the sign-up screen that tap
     * asked for; the three form tests start from here.
     */
    private SignUpActivity openSignUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.btnSignUp);
        return open(SignUpActivity.class);
    }

    @Test
    public void emailSignUpWithCountryGoesToLanguages() throws Exception {
        SignUpActivity signUp = openSignUp();
        type(signUp, R.id.firstName, "Dana");
        type(signUp, R.id.lastName, "Fischer");
        type(signUp, R.id.emailAddress, "dana.fischer@example.com");
        type(signUp, R.id.password, "secret1");

        click(signUp, R.id.btnSelectCountry);
        // The intent the country button started is kept, because it both builds the picker and is
        // passed to returnTo with it, so the result goes back against the sign-up screen's own
        // request.
        Intent pick = started(CountryActivity.class);
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, pick).setup().get();
        // Typing "germ" must narrow the list to exactly one row, so the click on position 0 picks
        // Germany and not the first row of the full list, which is "None" as the last test shows.
        type(country, R.id.search_users, "germ");
        ListView list = (ListView) country.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        returnTo(signUp, pick, country);
        assertEquals("Germany", text(signUp, R.id.btnSelectCountry));

        click(signUp, R.id.btnNext);
        started(SignUpLanguagesActivity.class);
        Profile profile = Profile.getInstance(signUp);
        // The button shows "Germany" but the profile stores the code "DE"; the test waits rather
        // than asserting at once, so the country may be stored after the languages screen has
        // already been started.
        waitFor(() -> "DE".equals(profile.getCountry()));
        assertTrue(profile.isLoggedIn());
        assertEquals("dana.fischer@example.com", profile.getLoginEmail());
        // Reading the user back from the server checks what was sent, not only what the app kept;
        // shownOnMap is expected true though the test never touches such a setting.
        JsonObject me = me();
        assertEquals("Dana", me.get("firstname").getAsString());
        assertEquals("Fischer", me.get("lastname").getAsString());
        assertTrue(me.get("shownOnMap").getAsBoolean());
    }

    @Test
    public void signUpChecksNamesEmailAndPassword() {
        // Each click of Next with one more field filled moves the expected toast on by one step,
        // so the order of the screen's checks matters here. "emil.novak" has no "@" and is refused
        // as an email. "abc12" has five characters and fails the minimum length, while "secret1"
        // with seven passes in the other tests.
        SignUpActivity signUp = openSignUp();
        click(signUp, R.id.btnNext);
        assertEquals(string(R.string.error_empty_name), toast());
        type(signUp, R.id.firstName, "Emil");
        click(signUp, R.id.btnNext);
        assertEquals(string(R.string.error_empty_surname), toast());
        type(signUp, R.id.lastName, "Novak");
        click(signUp, R.id.btnNext);
        assertEquals(string(R.string.error_empty_email), toast());
        type(signUp, R.id.emailAddress, "emil.novak");
        click(signUp, R.id.btnNext);
        assertEquals(string(R.string.error_email_not_valid), toast());
        type(signUp, R.id.emailAddress, "emil.novak@example.com");
        click(signUp, R.id.btnNext);
        assertEquals(string(R.string.error_empty_password), toast());
        type(signUp, R.id.password, "abc12");
        click(signUp, R.id.btnNext);
        assertEquals(string(R.string.sign_up_minimum_password_length), toast());
        // After all six refusals nothing was sent: the user is not signed in and no screen was
        // started.
        assertFalse(Profile.getInstance(signUp).isLoggedIn());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void failedLoginAfterSignUpIsShown() {
        SignUpActivity signUp = openSignUp();
        type(signUp, R.id.firstName, "Olga");
        type(signUp, R.id.lastName, "Petrova");
        type(signUp, R.id.emailAddress, "olga.petrova@example.com");
        type(signUp, R.id.password, "secret1");
        // The login call made right after the account is created is made to fail; the screen must
        // show the sign-up error toast and stay where it is.
        failing("loginWithUsername");
        click(signUp, R.id.btnNext);
        assertToast(R.string.sign_up_error);
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void noneRowOfCountryPickerReturnsNoCountry() {
        // The picker is built directly, with "DE" already selected and no sign-up screen behind
        // it.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CountryActivity.class).putExtra("SELECTED_COUNTRY", "DE");
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, pick).setup().get();
        ListView list = (ListView) country.findViewById(R.id.list);
        // Row 0 is the "None" entry; choosing it returns the code "00" as the country, not an
        // empty value or null, even though a country was preselected.
        assertEquals("None", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("00", shadowOf(country).getResultIntent().getStringExtra("country"));
    }
}
