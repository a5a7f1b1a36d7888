/*
 * Checks that screen views and events land in GoogleAnalytics.hits. That list holds one map per
 * hit, keyed by measurement-protocol names: &t is the hit type, &cd the screen name, &ea and &ec
 * the event action and category, and &tid the tracker id.
 */
package io.elteren.liana.background;

import com.google.android.gms.analytics.GoogleAnalytics;

import io.elteren.liana.AppTest;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Screen views and events sent through service.Analytics and LianaApp.getTracker. */
public class AnalyticsTest extends AppTest {

    @Before
    public void clearHits() {
        // The list is static, so hits from earlier tests are cleared; get(0) below is then the
        // first matching hit of this test.
        GoogleAnalytics.hits.clear();
    }

    @Test
    public void screenViewsAndEventsReachTheTracker() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Map<String, String> view = hits("screenview").get(0);
        assertEquals("Splash screen / tour", view.get("&cd"));
        assertEquals("UA-XXXXXXXX-X", view.get("&tid"));

        signIn("noor@example.com", "Noor", "Dam", 51.9, 4.5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A tap on Settings in the main screen should log the event action Settings in category
        // Main.
        main.findViewById(R.id.btnSettings).performClick();
        Map<String, String> event = hits("event").get(0);
        assertEquals("Settings", event.get("&ea"));
        assertEquals("Main", event.get("&ec"));
        assertEquals("UA-XXXXXXXX-X", event.get("&tid"));
    }

    /**
     * Returns the hits whose &t equals the given type, in the order they were recorded.
     */
    private static List<Map<String, String>> hits(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        // Iterates over a copy, so hits added while the loop runs do not disturb it.
        for (Map<String, String> hit : new ArrayList<>(GoogleAnalytics.hits)) {
            if (type.equals(hit.get("&t"))) found.add(hit);
        }
        return found;
    }
}
