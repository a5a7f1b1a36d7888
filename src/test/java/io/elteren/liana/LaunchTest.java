/*
 * Checks what SplashActivity does at launch under Robolectric. A signed-out start shows the tour,
 * fetches interests from the local server and starts only LocationService. A signed-in start
 * forwards at once and finishes. redirectOfLoggedInUser sets the logged-in flag, builds the splash
 * and returns the class of the activity it started, so each routing test only changes the device
 * (screen qualifier or network state).
 */
package io.elteren.liana;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.NetworkDownActivity;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void splashShowsTourAndLoadsInterests() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Interests arrive through Retrofit on a worker thread, so the looper runs until the
        // profile holds a list. The test expects 12 of them from the local server.
        waitFor(() -> Profile.getInstance(splash).getInterestsList() != null);

        assertEquals(12, Profile.getInstance(splash).getInterestsList().size());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnSignUp).getVisibility());
        assertNotNull(splash.findViewById(R.id.btnLogin));
        assertNotNull(splash.findViewById(R.id.btnPrivacyPolicy));
        assertNotNull(splash.findViewById(R.id.tourText3));
        // A signed-out start stays on the splash: no activity is started, only LocationService.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(LocationService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loggedInPhoneUserGoesToMainScreen() {
        assertEquals(MainActivity.class.getName(), redirectOfLoggedInUser());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void loggedInTabletUserGoesToTabletMainScreen() {
        assertEquals(io.elteren.liana.tablet.MainActivity.class.getName(), redirectOfLoggedInUser());
    }

    @Test
    public void offlineTheNetworkDownScreenComesOnTop() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, and that takes priority over the signed-in
        // redirect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkDownActivity.class.getName(), redirectOfLoggedInUser());
    }

    /**
     * Returns the class name of the activity the splash starts for a signed-in user, after
     * checking that the splash finishes itself.
     */
    private String redirectOfLoggedInUser() {
        Profile.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }
}
