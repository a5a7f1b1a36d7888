/*
 * Checks the settings screen against the local server: switches, the share and contact buttons,
 * the buttons that open other screens, logout and account deletion. The base class signs in a
 * fresh user before each test, and settings is opened through the main screen. The server is read
 * either through the app's own API client (serverUser) or by a direct GET /user with a token read
 * before the action, so a 401 afterwards shows that token no longer works. For effects that arrive
 * later, idleFor hands waitFor a wall-clock deadline.
 */
package io.elteren.liana.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CompoundButton;

import com.activeandroid.query.Select;
import com.facebook.share.widget.ShareDialog;

import io.elteren.liana.LianaApp;
import io.elteren.liana.R;
import io.elteren.liana.activities.DeviationActivity;
import io.elteren.liana.activities.InviteFriendsActivity;
import io.elteren.liana.activities.MyProfileActivity;
import io.elteren.liana.activities.PrivacyActivity;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.activities.TourActivity;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.beans.response.User;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends SettingsBase {

    @Test
    public void settingsChangeSwitchesShareAndOpenTheirScreens() {
        Activity settings = openSettings();
        CompoundButton filter = (CompoundButton) settings.findViewById(R.id.switchFilterByLanguage);
        // Read before clicking so the wait below sees the flip whichever way the switch started.
        boolean filtered = filter.isChecked();
        assertEquals(profile.isFilterUserByLanguage(), filtered);
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchShowMeOnMap)).isChecked());

        click(filter);
        click(settings.findViewById(R.id.switchShowMeOnMap));
        // The server is read only after both local changes are seen.
        waitFor(() -> profile.isFilterUserByLanguage() != filtered && !profile.getShowOnMap());
        User me = serverUser();
        assertEquals(!filtered, me.isUsingLanguageFilter());
        assertFalse(me.isShownOnMap());

        // Cleared so that index 0 below is the share from this click.
        ShareDialog.shared.clear();
        click(settings.findViewById(R.id.btnShare));
        // The description is the full name followed directly by the share string, with no
        // separator between them.
        assertEquals("Ann Smith" + settings.getString(R.string.settings_share_liana), ShareDialog.shared.get(0).getContentDescription());

        click(settings.findViewById(R.id.btnContact));
        // The started intent carries the mail intent in EXTRA_INTENT, and the mail intent is read
        // out of it here.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("info@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Each next call takes the following started intent, so the five buttons are checked in
        // click order, all from the same settings screen.
        next(settings, settings.findViewById(R.id.btnProfile), MyProfileActivity.class);
        next(settings, settings.findViewById(R.id.btnDeviation), DeviationActivity.class);
        next(settings, settings.findViewById(R.id.btnPrivacy), PrivacyActivity.class);
        next(settings, settings.findViewById(R.id.btnRetakeTour), TourActivity.class);
        next(settings, settings.findViewById(R.id.btnInvite), InviteFriendsActivity.class);
    }

    @Test
    public void switchChangeIsKeptOnlyOnSuccess() {
        Activity settings = openSettings();
        CompoundButton filter = (CompoundButton) settings.findViewById(R.id.switchFilterByLanguage);
        CompoundButton map = (CompoundButton) settings.findViewById(R.id.switchShowMeOnMap);
        boolean filtered = profile.isFilterUserByLanguage();
        // With a token the server refuses, the update that a switch sends fails, which is the case
        // this test covers.
        profile.setAccessToken("stale");
        click(map);
        // Waits 1500 ms of real time so the failed request has come back before the check that
        // nothing was kept.
        idleFor(1500);
        assertTrue(profile.getShowOnMap());
        // A failed change is reported, and the switch shows the setting in force again.
        assertEquals(settings.getString(R.string.network_down_title), ShadowToast.getTextOfLatestToast());
        assertTrue(map.isChecked());
        click(filter);
        idleFor(1500);
        // The filter switch keeps the same rule: profile and switch both stay at the value read
        // before the click.
        assertEquals(filtered, profile.isFilterUserByLanguage());
        assertEquals(filtered, filter.isChecked());
    }

    @Test
    public void logoutWipesTheStoreAndTheTokens() throws Exception {
        // Read before logout clears the profile, so the server can later be asked whether this
        // token still works.
        String token = profile.getAccessToken();
        profile.setAboutMe("Hello");
        Message message = new Message();
        message.set_id("m1");
        message.setText("hi");
        // A saved message gives the local store a row that logout must remove.
        message.save();
        Activity settings = openSettings();

        click(settings.findViewById(R.id.btnLogout));

        assertTrue(settings.isFinishing());
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Together these flags start the splash screen on a new task, with the old screens
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertFalse(profile.isLoggedIn());
        assertEquals("", profile.getAboutMe());
        assertEquals("", profile.getLatitude());
        assertTrue(new Select().from(Message.class).execute().isEmpty());
        // Polled, because the screen finishes before the server stops accepting the token.
        waitFor(() -> userStatusQuietly(token) == 401);
    }

    @Test
    public void deleteAccountOnlyAfterConfirming() throws Exception {
        String token = profile.getAccessToken();
        Activity settings = openSettings();

        click(settings.findViewById(R.id.btnDeleteAccount));
        // The negative button comes first: nothing may start, the user stays signed in and the
        // token still gets 200.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        idleFor(500);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(profile.isLoggedIn());
        assertEquals(200, userStatus(token));

        click(settings.findViewById(R.id.btnDeleteAccount));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Peek leaves the intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(profile.isLoggedIn());
        assertEquals("", profile.getLatitude());
        assertEquals(401, userStatus(token));
    }

    /**
     * Calls GET user through the app's own API client. The wait ends only once the success
     * callback has stored a user, since a failure leaves the reference null.
     */
    private static User serverUser() {
        AtomicReference<User> user = new AtomicReference<>();
        LianaApp.apiClient.getUser(new Callback<User>() {
            @Override public void success(User u, Response response) { user.set(u); }
            @Override public void failure(RetrofitError error) { }
        });
        waitFor(() -> user.get() != null);
        return user.get();
    }

    /**
     * Turns userStatus's checked exception into an unchecked one so it can be used inside a
     * waitFor lambda.
     */
    private static int userStatusQuietly(String token) {
        try {
            return userStatus(token);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The deadline is fixed once, and waitFor polls until the current time has passed it; for
     * example, 1500 waits at least 1.5 s from the call.
     */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
