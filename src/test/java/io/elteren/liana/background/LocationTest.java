/*
 * Drives the two location services through Robolectric's LocationManager shadow and checks the
 * outcome on the local API server. Each scenario signs a user in, starts the service the way the
 * app starts it, feeds a simulated GPS fix and waits until GET /user shows a new latitude.
 * assertSentWithDeviation then requires the server and the Profile to hold the same shifted point
 * within the deviation. startedService takes the service's start intent from the application's
 * queue of started services.
 */
package io.elteren.liana.background;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.elteren.liana.AppTest;
import io.elteren.liana.Profile;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.service.BackgroundLocationService;
import io.elteren.liana.service.LocationService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LocationService and BackgroundLocationService as the app starts them, against the local server. */
public class LocationTest extends AppTest {

    private LocationManager locationManager;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void backgroundServiceKeepsSendingFixesWithAppOutOfSight() {
        signIn("lena@example.com", "Lena", "Berg", 52.0, 5.0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Replays the intent the app queued. Through the controller, startCommand runs the main
        // looper, so the service connects here.
        Robolectric.buildService(BackgroundLocationService.class, startedService(BackgroundLocationService.class)).create().startCommand(0, 1);
        // The activity is paused and stopped so that the fixes below arrive while the app is out
        // of sight.
        main.pause().stop();
        waitFor(() -> true);

        long now = SystemClock.elapsedRealtimeNanos();
        // Each shift must stay within 250 m. The second fix adds UPDATE_INTERVAL_10_MINUTES times
        // 1,000,000 to go from milliseconds to the nanoseconds of elapsedRealtimeNanos.
        assertSentWithDeviation(fix(52.1, 5.1, now), 250);
        // The next fix comes after the service's update interval of ten minutes.
        assertSentWithDeviation(fix(52.2, 5.2, now + BackgroundLocationService.UPDATE_INTERVAL_10_MINUTES * 1000000L), 250);
    }

    @Test
    public void fixFromLocationServiceIsShiftedOnceByChosenDeviation() {
        signIn("mia@example.com", "Mia", "Roos", 48.85, 2.35);
        // Sets a deviation of 1000 m, which is the bound checked at the assertion below.
        Profile.getInstance(RuntimeEnvironment.getApplication()).setLocationDeviation(1000);
        // A signed-in start: the splash opens the main screen and starts LocationService.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // MainActivity is built from the intent the splash started, as in a real launch.
        Intent mainScreen = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, mainScreen).setup();
        // Only create runs here, not startCommand. The fix is then simulated against what the
        // service registered.
        LocationService service = Robolectric.buildService(LocationService.class, startedService(LocationService.class)).create().get();

        assertSentWithDeviation(fix(48.9, 2.4, SystemClock.elapsedRealtimeNanos()), 1000);
        // One live fix is all the service wants.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backgroundServiceStoppedBeforeItsConnectionLeavesNoListener() {
        // Called straight: the controller's startCommand runs the looper, which brings the connection up.
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class).create();
        service.get().onStartCommand(null, 0, 1);
        // Destroys the service right after the direct start, before the looper has run. Idling
        // afterwards lets any pending connection callback arrive.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // No update listener may be left on the LocationManager.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * The fix reaches the server and the profile shifted once: both hold the same position, which
     * lies within the deviation of the fix but not on it.
     */
    private void assertSentWithDeviation(Location fix, int deviation) {
        // Read before the fix so the wait can tell the new position from the old one. The wait
        // compares latitude only.
        double[] before = serverPosition();
        // Copied before the fix goes to the listeners, so the distance is measured from the fix as
        // it was simulated.
        Location raw = new Location(fix);
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> serverPosition()[0] != before[0]);

        double[] sent = serverPosition();
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(String.valueOf(sent[0]), profile.getLatitude());
        assertEquals(String.valueOf(sent[1]), profile.getLongitude());
        float[] distance = new float[1];
        Location.distanceBetween(raw.getLatitude(), raw.getLongitude(), sent[0], sent[1], distance);
        // The shift must be above zero and at most the deviation plus 1%; e.g. a deviation of 1000
        // allows up to 1010 m.
        assertTrue("shifted by " + distance[0] + " m", distance[0] > 0 && distance[0] <= deviation * 1.01);
    }

    /**
     * Builds a GPS fix with accuracy, wall time and the given elapsed time. The elapsed time lets
     * a test place fixes apart, as the ten-minute step does.
     */
    private static Location fix(double lat, double lng, long elapsedNanos) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(elapsedNanos);
        return fix;
    }

    private static Intent startedService(Class<?> service) {
        Intent intent;
        // Each call takes the next intent off the queue, so intents for other services ahead of it
        // are used up. If the service never started, the test fails.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** The signed-in user's position as the server holds it (GET /user). */
    private static double[] serverPosition() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + "user").openConnection();
            // Uses the token stored in Profile, so it reads the position of the user signed in
            // most recently.
            c.setRequestProperty("Authorization", "Bearer " + Profile.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
            JsonObject coordinate = new JsonParser().parse(new InputStreamReader(c.getInputStream())).getAsJsonObject()
                    .getAsJsonObject("lastCoordinate").getAsJsonObject("coordinate");
            // Reads the position from lastCoordinate.coordinate as lat and lng.
            return new double[]{coordinate.get("lat").getAsDouble(), coordinate.get("lng").getAsDouble()};
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
