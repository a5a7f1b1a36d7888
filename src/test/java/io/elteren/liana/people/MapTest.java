/*
 * Drives the map tab of MainActivity under Robolectric against the local server set up by
 * PeopleAppTest. Users are added at offsets from the signed-in user's position, the tab is opened
 * through its nav button, and each test waits with await until the markers, the own-position
 * marker and the progress bar settle. The private helpers reach the MapFragment inside the radar
 * page and its SupportMapFragment, then read marker data and titles from the extended map. The
 * tests check which users each camera region loads, what a marker tap and the location button
 * start, that a failed region request still lets the next move ask again, and that the tablet flag
 * transformation draws the same pixels twice.
 */
package io.elteren.liana.people;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import io.elteren.liana.LianaApp;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.fragments.MapFragment;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.service.ApiClient;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.views.LianaTransformationWithFlagTablet;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends PeopleAppTest {

    private static MapFragment mapPage(MainActivity main) {
        // The map page is created only once its nav button is clicked, so the lookup of the radar
        // page's child fragment must come after the click.
        main.findViewById(R.id.navMap).performClick();
        Fragment shown = page(main, MapRadarFragment.class).getChildFragmentManager().findFragmentById(R.id.mapRadarFrame);
        return (MapFragment) shown;
    }

    private static SupportMapFragment mapOf(MapFragment page) {
        // The Google map lives one level deeper, as a child of the MapFragment in the
        // map_container frame.
        return (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_container);
    }

    /** The users with a marker on the map. */
    private static Set<String> shown(GoogleMap map) {
        // A TreeSet sorts the ids, so the set compares equal to the expected users whatever order
        // the markers come in; markers with no data attached add nothing.
        Set<String> ids = new TreeSet<>();
        for (Marker m : map.getMarkers()) if (m.getData() != null) ids.add(((UsersList) m.getData()).getId());
        return ids;
    }

    private static boolean hasMe(GoogleMap map) {
        // The own-position marker is recognised by its "Me" title, not by its data.
        for (Marker m : map.getMarkers()) if ("Me".equals(m.getTitle())) return true;
        return false;
    }

    private static void tap(View view, android.graphics.Point p) {
        // Both events land 10 px above the screen point the position projects to, as a down and
        // then an up at the same spot.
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
        // Bob (0.05° north) and Cleo (0.05° south, 0.1° east) lie near Amsterdam, while Dirk sits
        // in Berlin outside the first region, so two users plus "Me" mark the first load as done.
        await(() -> shown(map).size() == 2 && hasMe(map) && progress.getVisibility() == View.GONE);
        assertEquals(new TreeSet<>(java.util.Arrays.asList(bob, cleo)), shown(map));

        // Tapping Bob's projected position should open his profile with the shortened display
        // name.
        tap(mapOf(page).getView(), map.getProjection().toScreenLocation(new LatLng(LAT + 0.05, LNG)));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("user_id"));
        assertEquals("Bob J.", profile.getStringExtra("name"));

        while (shadowOf(app()).getNextStartedService() != null) ;
        // The loop above empties the queue of started services, so the next started service can
        // only come from this button.
        click(page.getView().findViewById(R.id.btnLocation));
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The button is expected to bring the camera back onto the user's own position.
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
        // Waiting out those first requests keeps a late answer for the starting region from
        // refilling the markers after the camera has moved.
        await(() -> System.currentTimeMillis() > settled);

        // Centred on Berlin at zoom 10, the region holds Dirk but not Bob, so the markers must be
        // swapped rather than added to.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.4), 10));
        await(() -> shown(map).contains(dirk) && shown(map).size() == 1);
        // At zoom 5, centred on longitude 9.1 between Amsterdam (4.9) and Berlin (13.4), both
        // users fall in view and there are two markers again.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.45, 9.1), 5));
        await(() -> shown(map).size() == 2);
    }

    @Test
    public void aRegionThatFailsToLoadLetsTheNextCameraMoveAskAgain() throws Exception {
        signInAnn("ann15@people.test", false);
        String dirk = user("Dirk", "Lee", "gb", 52.52, 13.405);
        MainActivity main = main();
        MapFragment page = mapPage(main);
        GoogleMap map = mapOf(page).getExtendedMap();
        View progress = page.getView().findViewById(R.id.progressBar);
        // Both of the screen's first requests are answered.
        long settled = System.currentTimeMillis() + 500;
        // The page's updateCamera flag must be true as well, meaning the screen is ready to react
        // to the next camera move.
        await(() -> System.currentTimeMillis() > settled && (Boolean) field(page, "updateCamera") && progress.getVisibility() == View.GONE);

        ApiClient online = LianaApp.apiClient;
        // Every request now goes to port 1 on the local host and is expected to fail to connect;
        // the working client is kept in online.
        LianaApp.apiClient = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(ApiClient.class);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.4), 10));
        // Idling the main looper runs the camera-change handling while the failing client is still
        // installed, so the Berlin request is the one that fails.
        shadowOf(Looper.getMainLooper()).idle();
        // The progress bar is expected to hide again after the failure.
        await(() -> progress.getVisibility() == View.GONE);

        LianaApp.apiClient = online;
        // Only a small move is made after the working client is back, and Dirk must still appear,
        // so the failed region was not remembered as loaded.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.51, 13.41), 10));
        await(() -> shown(map).contains(dirk));
    }

    /** A tablet's flagged marker, made twice by one transformation, as when Picasso retries a load. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFlaggedTabletMarkerComesOutTheSameEachTime() {
        // NATIVE graphics mode makes Robolectric draw real pixels, so sameAs compares actual
        // rendering.
        Bitmap pin = BitmapFactory.decodeResource(app().getResources(), R.drawable.map_profile_pin_filled);
        Bitmap flag = BitmapFactory.decodeResource(app().getResources(), R.drawable.gb);
        LianaTransformationWithFlagTablet marker = new LianaTransformationWithFlagTablet(pin, flag, "u1", app());
        Bitmap[] made = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            // Each pass gets a fresh red 120×120 avatar, so both calls start from equal but
            // separate sources.
            Bitmap avatar = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            avatar.eraseColor(Color.RED);
            made[i] = marker.transform(avatar);
        }
        // sameAs compares size, config and every pixel of the two results.
        assertTrue(made[0].sameAs(made[1]));
    }
}
