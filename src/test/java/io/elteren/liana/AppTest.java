package io.elteren.liana;

import android.Manifest;
import android.os.Looper;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;

import com.squareup.otto.Bus;

import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.Foreground;

import io.elteren.liana.server.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.leolin.shortcutbadger.ShortcutBadger;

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

    /**
     * Robolectric keeps statics between tests, while each test has a new Application: singletons
     * forget the last one, the bus drops what earlier tests left registered.
     */
    @Before
    public void resetStatics() throws Exception {
        setStatic(Profile.class, "instance", null);
        setStatic(Foreground.class, "instance", null);
        setStatic(ShortcutBadger.class, "mShortcutBadger", null);
        // ButterKnife drops clicks until its re-enabling post has run; a test may end before it did.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getInstance())).clear();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // AppCompat's TintResources load framework drawable classes through the JVM's class loader,
        // not Robolectric's; a ProgressBar made on the Application first caches the right class.
        new ProgressBar(RuntimeEnvironment.getApplication());
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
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

    /** A field of the object, read however private it is. */
    public static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A call of a user on the local server's API with a form or JSON body (or none); returns the body. */
    public static String call(String userId, String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + server.tokenFor(userId));
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String call(String userId, String method, String path) {
        return call(userId, method, path, null);
    }

    /** Runs the main looper until the condition holds: Retrofit answers on a worker thread first. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The clock moves with the wait, so delayed posts (Picasso hands images back late) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
