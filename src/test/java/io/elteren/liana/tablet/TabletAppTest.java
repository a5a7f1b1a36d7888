package io.elteren.liana.tablet;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ProgressBar;

import com.squareup.otto.Bus;

import io.elteren.liana.AppTest;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.Foreground;

import java.lang.reflect.Field;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's user signed in on a tablet (sw600dp: R.bool.isTablet is true), other users of the
 * local server, and the tablet main screen. Clears what Robolectric keeps in statics between tests.
 */
@Config(qualifiers = "sw600dp")
abstract class TabletAppTest extends AppTest {

    @Before
    public void resetTablet() throws Exception {
        setStatic(Foreground.class, "instance", null);
        setStatic(ShortcutBadger.class, "mShortcutBadger", null);
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getInstance())).clear();
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.setLongpollWait(300);
        // AppCompat's TintResources load framework drawable classes through the JVM's class loader,
        // not Robolectric's; a ProgressBar made on the Application first caches the right class.
        new ProgressBar(app());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's user in Amsterdam, past the first-run tour unless tour is set. */
    static String signInAnn(boolean tour) {
        String id = signIn("ann" + System.nanoTime() + "@liana.local", "Ann", "Smith", 52.3702, 4.8952);
        Profile.getInstance(app()).setFirstTime(tour);
        return id;
    }

    static String addBob() {
        return server.addUser("bob" + System.nanoTime() + "@liana.local", "secret1", "Bob", "Jones", "de", 52.371, 4.896);
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> Profile.getInstance(app()).getInterestsList() != null);
        return main;
    }

    static Fragment details(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.detailsFrame);
    }

    static Fragment tagged(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The picker chip showing this text. */
    static View chip(View root, String text) {
        for (View v : root.getTouchables()) {
            TextView name = (TextView) v.findViewById(R.id.item_name);
            if (name != null && name.getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no chip " + text);
    }

    static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
