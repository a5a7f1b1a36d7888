package io.elteren.liana.people;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.fragments.MapFragment;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.service.LocationService;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends PeopleAppTest {

    private static MapFragment mapPage(MainActivity main) {
        main.findViewById(R.id.navMap).performClick();
        Fragment shown = page(main, MapRadarFragment.class).getChildFragmentManager().findFragmentById(R.id.mapRadarFrame);
        return (MapFragment) shown;
    }

    private static SupportMapFragment mapOf(MapFragment page) {
        return (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_container);
    }

    /** The users with a marker on the map. */
    private static Set<String> shown(GoogleMap map) {
        Set<String> ids = new TreeSet<>();
        for (Marker m : map.getMarkers()) if (m.getData() != null) ids.add(((UsersList) m.getData()).getId());
        return ids;
    }

    private static boolean hasMe(GoogleMap map) {
        for (Marker m : map.getMarkers()) if ("Me".equals(m.getTitle())) return true;
        return false;
    }

    private static void tap(View view, android.graphics.Point p) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
    }

    @Test
    public void mapShowsUsersInViewTheOwnPositionAndOpensProfiles() throws Exception {
        signInAnn("ann10@people.test", false);
        String bob = user("Bob", "Jones", "de", LAT + 0.05, LNG);
        String cleo = user("Cleo", "Kent", "xx", LAT - 0.05, LNG + 0.1);
        user("Dirk", "Lee", "gb", 52.52, 13.405);
        MainActivity main = main();
        MapFragment page = mapPage(main);
        GoogleMap map = mapOf(page).getExtendedMap();
        View progress = page.getView().findViewById(R.id.progressBar);
        await(() -> shown(map).size() == 2 && hasMe(map) && progress.getVisibility() == View.GONE);
        assertEquals(new TreeSet<>(java.util.Arrays.asList(bob, cleo)), shown(map));

        tap(mapOf(page).getView(), map.getProjection().toScreenLocation(new LatLng(LAT + 0.05, LNG)));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("user_id"));
        assertEquals("Bob J.", profile.getStringExtra("name"));

        while (shadowOf(app()).getNextStartedService() != null) ;
        click(page.getView().findViewById(R.id.btnLocation));
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertCentredOn(map.getProjection(), LAT, LNG);
    }

    @Test
    public void movingTheCameraAsksForTheUsersOfTheNewRegion() throws Exception {
        signInAnn("ann11@people.test", false);
        String bob = user("Bob", "Jones", "de", LAT + 0.05, LNG);
        String dirk = user("Dirk", "Lee", "gb", 52.52, 13.405);
        MainActivity main = main();
        GoogleMap map = mapOf(mapPage(main)).getExtendedMap();
        await(() -> shown(map).contains(bob));
        assertEquals(1, shown(map).size());
        // The screen asks twice at its start (camera set, then 100 ms later); both answers are in.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.4), 10));
        await(() -> shown(map).contains(dirk) && shown(map).size() == 1);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.45, 9.1), 5));
        await(() -> shown(map).size() == 2);
    }
}
