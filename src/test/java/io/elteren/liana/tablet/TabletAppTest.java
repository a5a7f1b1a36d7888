package io.elteren.liana.tablet;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import io.elteren.liana.AppTest;
import io.elteren.liana.Profile;
import io.elteren.liana.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's user signed in on a tablet (sw600dp: R.bool.isTablet is true), other users of the
 * local server, and the tablet main screen. Clears what Robolectric keeps in statics between tests.
 */
@Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
abstract class TabletAppTest extends AppTest {

    @Before
    public void resetTablet() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        server.setLongpollWait(300);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Where this test's device user is: each test's user a degree away from the last one's. */
    static double lat = 40;
    static final double LNG = 4.8952;

    /** The device's user, past the first-run tour unless tour is set. */
    static String signInAnn(boolean tour) {
        lat++;
        String id = signIn("ann" + lat + "@liana.local", "Ann", "Smith", lat, LNG);
        Profile.getInstance(app()).setFirstTime(tour);
        return id;
    }

    static String addBob() {
        return server.addUser("bob" + lat + "@liana.local", "secret1", "Bob", "Jones", "de", lat + 0.001, LNG);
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
}
