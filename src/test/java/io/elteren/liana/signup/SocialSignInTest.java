/*
 * Checks the Facebook, Google+ and LinkedIn sign-in paths started from the splash screen's login
 * and sign-up buttons, with PlacesShadow installed for each test. A person unknown to the server
 * is expected to land on the social sign-up screen with the profile filled from the provider. A
 * known person instead lands on the main screen in a fresh task. Failures of the app server's
 * login call, of the user fetch after it, or of the provider's own profile request must show the
 * sign-up or login error toast. The LinkedIn token and profile URL reach the app through system
 * properties that each test sets before opening a screen.
 */
package io.elteren.liana.signup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.LinkedInLoginActivity;
import io.elteren.liana.activities.LoginActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SignUpActivity;
import io.elteren.liana.activities.SignUpSocialActivity;
import io.elteren.liana.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = PlacesShadow.class)
public class SocialSignInTest extends SignUpFlowTest {

    /**
     * Generic so the caller gets back the screen type it asked for; builds a fresh splash screen,
     * taps the given button and opens the screen of the given class.
     */
    private <T extends Activity> T openFromSplash(int button, Class<T> screen) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(splash, button);
        return open(screen);
    }

    @Test
    public void facebookSignInOfNewPersonAsksForProfile() throws Exception {
        LoginActivity login = openFromSplash(R.id.btnLogin, LoginActivity.class);
        // Facebook sign-in of a person the server does not know yet is expected to go on to the
        // social sign-up screen, not the main screen, even though it started from the login
        // screen.
        click(login, R.id.btnConnectWithFacebook);

        started(SignUpSocialActivity.class);
        Profile profile = Profile.getInstance(login);
        assertTrue(profile.isLoggedIn());
        assertEquals("Jonas", profile.getFirstName());
        assertEquals("jonas.weber@example.com", profile.getEmail());
        assertEquals("Climbing, jazz and long walks.", profile.getAboutMe());
        // Languages and country are stored as lower-case codes; the latitude is filled later,
        // hence the wait, and the server marks the new account virgin.
        assertEquals(set("de", "en"), profile.getLanguages());
        assertEquals("de", profile.getCountry());
        waitFor(() -> profile.getLatitude().equals("52.52"));
        assertTrue(me().get("virgin").getAsBoolean());
    }

    @Test
    public void googlePlusSignUpOfNewPersonAsksForProfile() {
        // The accounts permission is granted before the click, so the Google+ flow goes as far as
        // the account-picker request sent below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SignUpActivity signUp = openFromSplash(R.id.btnSignUp, SignUpActivity.class);
        click(signUp, R.id.btnGooglePlus);
        // The stand-in's account picker: choosing the account signs in and reconnects the client.
        shadowOf(signUp).getLastIntentSenderRequest().send();

        started(SignUpSocialActivity.class);
        Profile profile = Profile.getInstance(signUp);
        assertEquals("Mara", profile.getFirstName());
        assertEquals("Lindqvist", profile.getLastName());
        assertEquals("mara.lindqvist@example.com", profile.getEmail());
        // The avatar URL is expected with a size query of 400.
        assertEquals("https://plus.example/photos/mara.jpg?sz=400", profile.getAvatarUrl());
    }

    @Test
    public void linkedInSignsUpNewPersonAndSignsInKnownOne() throws Exception {
        // The token for this test's person is set before the screen opens, so the LinkedIn screen
        // built in linkedIn() hands back this person.
        System.setProperty("liana.linkedin.token", server.linkedInToken("li-4711", "Noor", "Haddad", "noor.haddad@example.com"));
        SignUpActivity signUp = openFromSplash(R.id.btnSignUp, SignUpActivity.class);
        linkedIn(signUp);
        started(SignUpSocialActivity.class);
        assertEquals("Noor", Profile.getInstance(signUp).getFirstName());
        assertTrue(me().get("virgin").getAsBoolean());

        // Known from now on (PUT /user virgin=0, the app's setVirgin); signed out, the person signs in again.
        http("PUT", "user", "virgin=0");
        // Signing out locally is enough here; the server still knows the person, so the same
        // LinkedIn account now leads to the main screen instead of sign-up.
        Profile.getInstance(signUp).setLoggedIn(false);
        LoginActivity login = openFromSplash(R.id.btnLogin, LoginActivity.class);
        linkedIn(login);
        Intent main = started(MainActivity.class);
        // The main screen is started as the root of a new task with the old task cleared, so Back
        // cannot return to the sign-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("noor.haddad@example.com", Profile.getInstance(login).getEmail());
    }

    @Test
    public void failedSocialSignUpIsShown() {
        System.setProperty("liana.linkedin.token", server.linkedInToken("li-5120", "Ines", "Varga", "ines.varga@example.com"));
        // First the app server's LinkedIn login call fails, and the sign-up screen shows its error
        // toast.
        failing("loginWithLinkedIn");
        linkedIn(openFromSplash(R.id.btnSignUp, SignUpActivity.class));
        assertToast(R.string.sign_up_error);

        // LinkedIn's own profile request failing is shown too, on both screens.
        ShadowToast.reset();
        // The profile URL is pointed at an unused path so the provider's profile request fails;
        // the finally block puts the working path back so later tests reach it again.
        System.setProperty("liana.linkedin.url", server.getBaseUrl() + "/nowhere");
        try {
            linkedIn(openFromSplash(R.id.btnSignUp, SignUpActivity.class));
            assertToast(R.string.sign_up_error);
            ShadowToast.reset();
            linkedIn(openFromSplash(R.id.btnLogin, LoginActivity.class));
            // The login screen reports the same failure with its own message, not the sign-up one.
            assertToast(R.string.login_error);
        } finally {
            System.setProperty("liana.linkedin.url", server.getBaseUrl() + "/linkedin/v1");
        }
    }

    @Test
    public void failedProfileFetchAfterSocialSignInIsShown() {
        System.setProperty("liana.linkedin.token", server.linkedInToken("li-6230", "Tomas", "Novak", "tomas.novak@example.com"));
        // Here LinkedIn and the app login succeed, but the user fetch that follows is made to
        // fail; each screen must show its own error.
        failing("getUser");
        linkedIn(openFromSplash(R.id.btnSignUp, SignUpActivity.class));
        assertToast(R.string.sign_up_error);

        ShadowToast.reset();
        // Signed out again before the login screen is tried, so both attempts begin from a
        // signed-out profile.
        Profile.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(false);
        linkedIn(openFromSplash(R.id.btnLogin, LoginActivity.class));
        assertToast(R.string.login_error);
    }

    /** LinkedIn's sign-in screen (a stand-in) hands its token back; the screen goes on from there. */
    private void linkedIn(Activity screen) {
        // The request intent the button started both builds the LinkedIn screen and is handed back
        // with its result to the screen that asked, which then goes on.
        click(screen, R.id.btnLinkedIn);
        Intent request = started(LinkedInLoginActivity.class);
        returnTo(screen, request, Robolectric.buildActivity(LinkedInLoginActivity.class, request).setup().get());
    }
}
