/*
 * Checks how the app handles an access token the server no longer accepts. staleSession signs a
 * user in, gets a refresh token from the server's password grant and then stores a bad access
 * token, so the next API call is refused. Each test then gives the profile either that real
 * refresh token or a revoked one. With a good one, the refused request must be repeated with a new
 * access token and the main screen's parallel requests must keep the user signed in. With a
 * refused one, the app must sign out, clear stored data and open the splash screen.
 */
package io.elteren.liana.signup;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.activeandroid.query.Select;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SignUpInterestsActivity;
import io.elteren.liana.activities.SignUpLanguagesActivity;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.views.PagingHeaderListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TokenTest extends SignUpFlowTest {

    /** A signed-in user whose access token the server no longer accepts; returns the refresh token of its login. */
    private String staleSession(String email) throws Exception {
        signIn(email, "Kim", "Laine", 60.17, 24.94);
        // The grant sends "secret1" hashed with SHA-512 as a lowercase hex string; the test relies
        // on the signed-in account having that password.
        String password = Hashing.sha512().hashString("secret1", Charsets.UTF_8).toString();
        String refresh = http("POST", "oauth/token", "grant_type=password&username=" + email + "&password=" + password)
                .get("refresh_token").getAsString();
        // Set only after the grant, so the access token is spoiled while the refresh token just
        // returned is untouched.
        Profile.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("expired-access-token");
        return refresh;
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRepeated() throws Exception {
        String refresh = staleSession("kim.laine@example.com");
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        // Each test sets the refresh token itself, so staleSession's result can be used as is or
        // replaced by a revoked one.
        profile.setRefreshToken(refresh);

        SignUpLanguagesActivity languages = Robolectric.buildActivity(SignUpLanguagesActivity.class).setup().get();
        // Saving Swedish on the languages screen is the request that meets the refused token.
        pick(languages, "Swedish");
        click(languages, R.id.btnNext);
        started(SignUpInterestsActivity.class);
        // The test waits for the languages to be stored, which must happen only once the repeated
        // request has gone through.
        waitFor(() -> profile.getLanguages() != null);

        assertEquals(set("sv"), profile.getLanguages());
        // The stored access token has changed, and the server itself now lists "sv", so the
        // repeated request reached it with the new token.
        assertNotEquals("expired-access-token", profile.getAccessToken());
        assertEquals(set("sv"), set(me().getAsJsonArray("languages")));
    }

    @Test
    public void mainScreenRequestsEachRefreshAndTheUserStaysSignedIn() throws Exception {
        String refresh = staleSession("mia.berg@example.com");
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        profile.setRefreshToken(refresh);
        // Marked as past the first start, so the main screen opens on its lists rather than a
        // first-run flow.
        profile.setFirstTime(false);
        // A second user 0.01 degrees north of the first (60.18 against 60.17) gives the nearby
        // list a row to wait for.
        server.addUser("eino.berg@example.com", "secret1", "Eino", "Berg", "fi", 60.18, 24.94);
        // One of the screen's requests has refreshed with this token already; the others follow.
        http("POST", "oauth/token", "grant_type=refresh_token&refresh_token=" + refresh);

        // Only the splash screen is built; it is expected to start the main screen, which open
        // then builds.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = open(MainActivity.class);
        // Rows in the nearby list show that requests made after the refresh succeeded.
        waitFor(() -> nearbyRows(main) > 0);

        assertTrue(profile.isLoggedIn());
        // Drains each activity start recorded on the application; none may be the splash screen,
        // which would mean the refresh was treated as refused and the user signed out.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /**
     * Counts the nearby list's rows once its fragment has a view; returns 0 while the fragment,
     * its view or the list's adapter is not there yet, so waitFor can poll it.
     */
    private static int nearbyRows(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NearbyListFragment && f.getView() != null) {
                ListAdapter rows = ((PagingHeaderListView) f.getView().findViewById(R.id.pagingList)).getAdapter();
                return rows == null ? 0 : rows.getCount();
            }
        }
        return 0;
    }

    @Test
    public void refusedRefreshLogsOutAndOpensSplash() throws Exception {
        staleSession("lea.roth@example.com");
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        // A refresh token the server refuses, plus a stored country and a saved message, give the
        // sign-out something to clear.
        profile.setRefreshToken("revoked-refresh-token");
        profile.setCountry("fi");
        Message message = new Message();
        message.setText("Moi!");
        message.setWith(new Message.With(server.getSupportUserId()));
        DatabaseUtils.getInstance().saveMessage(message);

        SignUpInterestsActivity interests = Robolectric.buildActivity(SignUpInterestsActivity.class).setup().get();
        // Next on the interests screen sends a request that meets the refused access token and
        // then the refused refresh.
        click(interests, R.id.btnNext);

        Intent splash = started(SplashActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertFalse(profile.isLoggedIn());
        // The country is reset to an empty string rather than null, and the message table is left
        // empty.
        assertEquals("", profile.getCountry());
        assertTrue(new Select().from(Message.class).execute().isEmpty());
        // Apart from the splash screen, the interests screen started no other screen.
        assertNull(shadowOf(interests).getNextStartedActivity());
    }
}
