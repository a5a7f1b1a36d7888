/*
 * Checks the login screen, reached from the splash screen, against the local server. The tests
 * cover email login storing tokens and opening the main screen, an account with no position yet
 * still loading its languages and interests, refusal of empty fields and a wrong password, and the
 * two password-reset answers. Each account is created directly on the server. The screens are then
 * driven with the SignUpFlowTest helpers, which wait for started intents and toasts.
 */
package io.elteren.liana.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.LoginActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SignUpFlowTest {

    /**
     * Login is reached as a user reaches it, through the splash screen's login button; open then
     * builds the screen from the intent that the click started.
     */
    private LoginActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, R.id.btnLogin);
        return open(LoginActivity.class);
    }

    @Test
    public void emailLoginStoresTokensAndOpensMainScreen() throws Exception {
        String id = server.addUser("ana.kovac@example.com", "secret1", "Ana", "Kovac", "nl", 52.37, 4.89);
        server.setInterests(id, "music");
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        // The stored login email fills the email field, as the first assertion below checks.
        profile.setLoginEmail("ana.kovac@example.com");

        LoginActivity login = openLogin();
        assertEquals("ana.kovac@example.com", text(login, R.id.emailAddress));
        type(login, R.id.password, "secret1");
        click(login, R.id.btnLogin);

        Intent main = started(MainActivity.class);
        // These flags start the main screen on a new task, with the login and splash screens
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(profile.isLoggedIn());
        assertEquals("ana.kovac@example.com", profile.getLoginEmail());
        assertFalse(profile.getRefreshToken().isEmpty());
        assertEquals("bearer", profile.getTokenType());
        assertEquals("Ana", me().get("firstname").getAsString());

        // No device fix yet: the main screen takes the position and interests the server holds.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Built from the intent the login started; the wait is needed because position and
        // interests come from the server after setup.
        waitFor(() -> profile.getInterests() != null);
        assertEquals("52.37", profile.getLatitude());
        assertEquals("4.89", profile.getLongitude());
        assertEquals(set("music"), profile.getInterests());
    }

    @Test
    public void anAccountWithNoPositionYetStillGetsItsLanguagesAndInterests() {
        String ann = server.addUser("ann.berg@example.com", "secret1", "Ann", "Berg", "nl", 52.37, 4.89);
        // Dan signed up, but no position of his has reached the server yet.
        String dan = call(ann, "POST", "user", "email=dan.moss@example.com&password=secret1&firstName=Dan&lastName=Moss&country=de&languages=de")
                .replaceAll(".*\"id\":\"(\\w+)\".*", "$1");
        // The id in the reply's JSON is taken out by the regex above, and the account is given
        // interests on the server but no position.
        server.setInterests(dan, "music");
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        // Setting the token and the logged-in flag directly skips the login screen, so the main
        // screen alone must fill languages and interests.
        profile.setAccessToken(server.tokenFor(dan));
        profile.setLoggedIn(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> profile.getInterests() != null);
        assertEquals(set("de"), profile.getLanguages());
        assertEquals(set("music"), profile.getInterests());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        server.addUser("ben.okafor@example.com", "secret1", "Ben", "Okafor", "nl", 52.37, 4.89);
        LoginActivity login = openLogin();

        // Email is checked first, and the empty-password message appears only once an email is
        // typed.
        click(login, R.id.btnLogin);
        assertEquals(string(R.string.error_empty_email), toast());
        type(login, R.id.emailAddress, "ben.okafor@example.com");
        click(login, R.id.btnLogin);
        assertEquals(string(R.string.error_empty_password), toast());

        type(login, R.id.password, "wrong1");
        click(login, R.id.btnLogin);
        // The server refuses the wrong password, so the toast is polled for; afterwards nothing
        // has started and the user is still signed out.
        waitFor(() -> string(R.string.login_error).equals(toast()));
        assertFalse(Profile.getInstance(login).isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordResetTellsKnownFromUnknownEmail() {
        server.addUser("cleo.marsh@example.com", "secret1", "Cleo", "Marsh", "nl", 52.37, 4.89);
        LoginActivity login = openLogin();

        assertEquals(string(R.string.login_email_sent), reset(login, "cleo.marsh@example.com"));
        assertEquals(string(R.string.login_email_doesnt_exists), reset(login, "nobody@example.com"));
    }

    /**
     * Opens the reset dialog, types the address into its edit text and confirms. Toasts are reset
     * first, so the wait ends only on the answer to this request, which is then returned. Both
     * calls in the test reuse one login screen.
     */
    private String reset(LoginActivity login, String email) {
        click(login, R.id.btnResetPassword);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast() != null);
        return toast();
    }
}
