package io.elteren.liana.people;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

import io.elteren.liana.AppTest;
import io.elteren.liana.Profile;
import io.elteren.liana.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's user, signed in on a phone in Amsterdam, and other users of the local server, who act
 * through its HTTP API. Clears the bus, which Robolectric keeps between tests.
 */
abstract class PeopleAppTest extends AppTest {

    static final double LAT = 52.3702, LNG = 4.8952;

    @Before
    public void resetPeople() throws Exception {
        server.setLongpollWait(300);
    }

    /** Users this test added; they leave the server after it, as the nearby list has no radius. */
    static final List<String> added = new ArrayList<>();

    @After
    public void removeUsers() throws Exception {
        for (String id : added) call(id, "DELETE", "user", null);
        added.clear();
    }

    static String user(String first, String last, String country, double lat, double lng) {
        String id = server.addUser(first.toLowerCase() + added.size() + "@people.test", "secret1", first, last, country, lat, lng);
        added.add(id);
        return id;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's user, past the first-run tour unless tour is set. */
    static String signInAnn(String email, boolean tour) {
        String id = signIn(email, "Ann", "Smith", LAT, LNG);
        added.add(id);
        Profile.getInstance(app()).setFirstTime(tour);
        return id;
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    /**
     * Like waitFor, but lets the fake clock run too, for what the app and its libraries post with
     * a delay (Picasso's batches, the map's first region query, marker fades).
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The map's visible region has the position in its middle. */
    static void assertCentredOn(Projection projection, double lat, double lng) {
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        assertEquals(lng, (bounds.southwest.longitude + bounds.northeast.longitude) / 2, 1e-6);
        assertTrue(bounds.southwest.latitude < lat && lat < bounds.northeast.latitude);
        assertEquals(0.5, (lat - bounds.southwest.latitude) / (bounds.northeast.latitude - bounds.southwest.latitude), 0.01);
    }

    /** A tap once the previous one is handled (ButterKnife drops taps until then). */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }
}
