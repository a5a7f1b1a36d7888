/*
 * Checks the deviation, privacy and tour screens that the settings screen opens. Each screen is
 * reached through next, which clicks a settings button and builds the activity from the intent
 * that the click started. The deviation test posts a position on the app's event bus before
 * picking an entry, then checks the stored distance and the stored position.
 */
package io.elteren.liana.settings;

import android.app.Activity;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.prolificinteractive.parallaxpager.ParallaxContainer;

import io.elteren.liana.R;
import io.elteren.liana.activities.DeviationActivity;
import io.elteren.liana.activities.PrivacyActivity;
import io.elteren.liana.activities.TourActivity;
import io.elteren.liana.service.BusProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends SettingsBase {

    @Test
    public void deviationIsStoredAndAppliedToTheStoredPosition() {
        Activity settings = openSettings();
        DeviationActivity deviation = next(settings, settings.findViewById(R.id.btnDeviation), DeviationActivity.class);
        ListView list = (ListView) deviation.findViewById(R.id.list);
        assertEquals(5, list.getCount());
        // The screen opens with the third of five entries checked, so row 3 is a change from that
        // entry.
        assertEquals(2, list.getCheckedItemPosition());

        Location here = new Location("fused");
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        // Posted before the pick so the screen has a position to offset; the distance below is
        // measured from these same coordinates.
        BusProvider.getInstance().post(here);
        list.performItemClick(list.getChildAt(3), 3, 3);
        click(deviation.findViewById(R.id.btnBack));

        assertTrue(deviation.isFinishing());
        assertEquals(500, profile.getLocationDeviation());
        float[] meters = new float[1];
        Location.distanceBetween(52.37, 4.89, Double.parseDouble(profile.getLatitude()), Double.parseDouble(profile.getLongitude()), meters);
        // A nonzero distance shows the stored position was moved rather than copied, and the bound
        // keeps it within the chosen 500.
        assertNotEquals(0f, meters[0]);
        assertTrue(meters[0] + " m", meters[0] <= 500);
    }

    @Test
    public void privacyPolicyAndTour() {
        Activity settings = openSettings();
        // Privacy and tour are both opened from this one settings screen, since each next call
        // only reads the following started intent.
        PrivacyActivity privacy = next(settings, settings.findViewById(R.id.btnPrivacy), PrivacyActivity.class);
        assertEquals("http://policy-host.example/pp.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        click(privacy.findViewById(R.id.btnBack));
        assertTrue(privacy.isFinishing());

        TourActivity tour = next(settings, settings.findViewById(R.id.btnRetakeTour), TourActivity.class);
        ViewPager pager = ((ParallaxContainer) tour.findViewById(R.id.parallax_container)).getViewPager();
        assertEquals(4, pager.getAdapter().getCount());
        View third = tour.findViewById(R.id.third);
        assertEquals(View.GONE, third.getVisibility());
        // Jumping without animation to page index 3, the last of four, is what the third view
        // waits for before it shows.
        pager.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, third.getVisibility());
        click(tour.findViewById(R.id.btnReturnToLiana));
        assertTrue(tour.isFinishing());
    }
}
