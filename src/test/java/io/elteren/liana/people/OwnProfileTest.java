/*
 * Checks the signed-in user's own profile tab: after the tab opens, its name and country are
 * awaited once the profile has refreshed, then the embedded Google map is checked for centring. A
 * Location posted on the BusProvider bus should move the map to the new fix, a later manual camera
 * move has to stay put, and the edit button has to start EditProfileActivity.
 */
package io.elteren.liana.people;

import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.EditProfileActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.fragments.ProfileFragment;
import io.elteren.liana.service.BusProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OwnProfileTest extends PeopleAppTest {

    @Test
    public void profileTabShowsTheRefreshedProfileAndItsPosition() {
        signInAnn("ann13@people.test", false);
        // With the deviation set to 0, the shown position is expected to be exactly LAT/LNG, which
        // the centring check below depends on.
        Profile.getInstance(app()).setLocationDeviation(0);
        MainActivity main = main();
        main.findViewById(R.id.navProfile).performClick();
        ProfileFragment tab = page(main, ProfileFragment.class);
        TextView name = (TextView) tab.getView().findViewById(R.id.name);
        TextView country = (TextView) tab.getView().findViewById(R.id.country);
        await(() -> name.getText().toString().equals("Ann S.") && country.getText().toString().equals("Netherlands"));
        SupportMapFragment map = (SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map_container);
        assertCentredOn(map.getMap().getProjection(), LAT, LNG);

        Location fix = new Location("gps");
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        BusProvider.getInstance().post(fix);
        // Waits until the visible region's east edge is within a degree of Berlin's longitude,
        // meaning the camera has reacted to the bus event.
        await(() -> Math.abs(map.getMap().getProjection().getVisibleRegion().latLngBounds.northeast.longitude - 13.405) < 1);
        assertCentredOn(map.getMap().getProjection(), 52.52, 13.405);
        // The user can pan away from it.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50, 10), 10));
        // waitFor on an always-true condition gives queued work a chance to move the camera, and
        // the next check expects the user's position to hold.
        waitFor(() -> true);
        assertCentredOn(map.getMap().getProjection(), 50, 10);

        tab.getView().findViewById(R.id.btnEditProfile).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
    }
}
