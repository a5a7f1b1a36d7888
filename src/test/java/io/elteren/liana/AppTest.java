package io.elteren.liana;

import android.os.Looper;

import io.elteren.liana.server.ApiServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the manifest declares it, against a local API server started on a free port
 * before the Application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // MultiDex.install is a no-op on a VM whose version reads like ART's.
        System.setProperty("java.vm.version", "2.1.0");
        server = ApiServer.start(0);
        System.setProperty("liana.api.url", server.getApiUrl());
        System.setProperty("liana.linkedin.url", server.getBaseUrl() + "/linkedin/v1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Profile keeps the preferences of the first Application it saw; each test has a new one. */
    @Before
    public void resetProfile() throws Exception {
        Field field = Profile.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * A user of the local server, signed in on this device as a login would leave it: tokens,
     * login email, logged-in flag and the stored position.
     */
    public static String signIn(String email, String first, String last, double lat, double lng) {
        String id = server.addUser(email, "secret1", first, last, "nl", lat, lng);
        Profile profile = Profile.getInstance(RuntimeEnvironment.getApplication());
        profile.setAccessToken(server.tokenFor(id));
        profile.setLoginEmail(email);
        profile.setLoggedIn(true);
        profile.setLatitude(String.valueOf(lat));
        profile.setLongitude(String.valueOf(lng));
        return id;
    }

    /** Runs the main looper until the condition holds: Retrofit answers on a worker thread first. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
