package io.elteren.liana.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.elteren.liana.AppTest;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SettingsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in phone user (Ann Smith in Amsterdam) and the way from the main screen to the settings. */
public abstract class SettingsBase extends AppTest {

    protected String userId;
    protected Profile profile;

    @Before
    public void signInAnn() throws Exception {
        userId = signIn("ann" + System.nanoTime() + "@liana.local", "Ann", "Smith", 52.37, 4.89);
        profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        profile.setFirstTime(false);
        profile.setFirstName("Ann");
        profile.setLastName("Smith");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The settings screen, opened with the main screen's settings button. */
    protected Activity openSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main screen opened itself
        Activity settings = next(main, main.findViewById(R.id.btnSettings), SettingsActivity.class);
        controller.pause().stop();
        return settings;
    }

    /** Clicks the view and starts the screen it opens, as Android would. */
    protected <T extends Activity> T next(Activity from, View button, Class<T> expected) {
        click(button);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Like waitFor, with the clock running: Picasso hands its decoded pictures over 200 ms (by the
     * clock, which only moves when told) after they are ready.
     */
    protected static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Hands the result the finished screen set to the screen that started it, as Android would. */
    protected static void returnResult(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The shown TextView with this text under root, or null. */
    protected static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HTTP status of GET /user with this token, straight from the local server. */
    protected static int userStatus(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + "user").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }
}
