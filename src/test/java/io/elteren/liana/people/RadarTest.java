/*
 * Drives the radar screen end to end under Robolectric: a signed-in user opens the map page and
 * shows the radar, and a location fix posted on the bus makes the radar load the nearby users.
 * Private RadarView state is read through field() for the slider bounds, radii, centre and users.
 * The touch helpers build taps, slides and a two-finger pinch from raw MotionEvents. The later
 * tests build RadarView or RadarProfileDialog directly. They check drawing before avatars load,
 * the sweep callback's tie to window attachment, and distances in yards under a US locale.
 */
package io.elteren.liana.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.fragments.RadarFragment;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.views.RadarProfileDialog;
import io.elteren.liana.views.RadarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadarTest extends PeopleAppTest {

    /**
     * Finds a user by id in the radar's private users list, or returns null while that user has
     * not yet been handed to the radar; the await calls below poll it until the user appears.
     */
    @SuppressWarnings("unchecked")
    private static UsersList onRadar(RadarView radar, String id) {
        for (UsersList u : (List<UsersList>) field(radar, "users")) if (u.getId().equals(id)) return u;
        return null;
    }

    /** A listed user at the position, as the nearby list gives it. */
    private static UsersList listed(String id, double lat, double lng) {
        UsersList.Coordinate at = new UsersList.Coordinate();
        at.setLat(lat);
        at.setLng(lng);
        UsersList.LastCoordinate last = new UsersList.LastCoordinate();
        last.setCoordinate(at);
        UsersList user = new UsersList();
        user.setId(id);
        user.setDisplayName(id);
        user.setLastCoordinate(last);
        return user;
    }

    /**
     * A GPS fix at the shared test position LAT, LNG; the users created in the tests are placed by
     * offsets from it.
     */
    private static Location fix() {
        Location fix = new Location("gps");
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        return fix;
    }

    /** The radar once shown, after the fix LocationService posts, which the main screen turns into its update. */
    private static RadarView radarAfterAFix(MapRadarFragment mapRadar) {
        // The radar fragment arrives in the child frame asynchronously, and the lookup on the next
        // line would hit null before it is there.
        await(() -> mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame) instanceof RadarFragment);
        RadarView radar = (RadarView) mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame).getView().findViewById(R.id.radar);
        // The fix is posted only after the view is found, so the update it sets off fills the
        // returned view; callers then await its users.
        BusProvider.getInstance().post(fix());
        return radar;
    }

    private static void touch(RadarView radar, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and there is a single pointer, so this
        // helper serves taps and the slider but not the pinch.
        radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void slideToTheEnd(RadarView radar, int start, int stop, int y) {
        // Moves in 50-pixel steps from just inside the start. With start 100 and stop 275 it moves
        // at 101, 151, 201 and 251, and the exact move at 275 below puts the knob on the stop even
        // when the steps fall short of it.
        for (int x = start + 1; x <= stop; x += 50) touch(radar, MotionEvent.ACTION_MOVE, x, y);
        touch(radar, MotionEvent.ACTION_MOVE, stop, y);
        touch(radar, MotionEvent.ACTION_UP, stop, y);
    }

    /** Two fingers on the radar's centre line, moving from one distance apart to the other. */
    private static void pinch(RadarView radar, int from, int to) {
        // The fingers sit symmetrically about the horizontal centre, a third of the way down, so a
        // given span places them at x − span/2 and x + span/2.
        float x = radar.getWidth() / 2f, y = radar.getHeight() / 3f;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger gets id 1, and the first keeps the default id 0.
        ids[1].id = 1;
        long time = 0;
        // With from 100 and to 400 the spans run 100, 120, … 400, which is sixteen events 20 ms
        // apart. The first step also sends the first finger down before the second.
        for (int span = from; span <= to; span += 20, time += 20) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - span / 2f;
            at[1].x = x + span / 2f;
            at[0].y = at[1].y = y;
            // Pointer index 1 is packed into the action's index bits, so the event reads as the
            // second finger going down.
            int action = span == from ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (span == from) radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0].x, y, 0));
            radar.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            // The last step is the one where another 20 would pass to, here span 400. Both fingers
            // lift there, the second finger first, so the gesture is over before the slider is
            // touched again.
            if (span + 20 > to) {
                radar.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                radar.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_UP, at[0].x, y, 0));
            }
        }
    }

    @Test
    public void radarPlacesUsersByBearingAndOpensTheirProfile() {
        signInAnn("ann12@people.test", false);
        // Location deviation is zeroed before the users are placed, since the bearing checks below
        // allow only one pixel of slack.
        Profile.getInstance(app()).setLocationDeviation(0);
        // Bob is due north of the fix (same longitude, higher latitude) and Dirk due east (same
        // latitude, higher longitude), which the position checks further down rely on.
        String bob = user("Bob", "Jones", "de", LAT + 0.0027, LNG);
        String dirk = user("Dirk", "Lee", "gb", LAT, LNG + 0.0294);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.navMap).performClick();
        MapRadarFragment mapRadar = page(main, MapRadarFragment.class);
        while (shadowOf(app()).getNextStartedService() != null) ;
        // Services started during setup are drained first, so the next started service read is the
        // one this button starts.
        mapRadar.getView().findViewById(R.id.btnShowRadar).performClick();
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        RadarView radar = radarAfterAFix(mapRadar);
        // Both users and the own avatar bitmap must be in before drawing, because the loop below
        // waits for exactly two loaded images.
        await(() -> onRadar(radar, dirk) != null && onRadar(radar, bob) != null && field(radar, "bitmapMe") != null);

        // Drawing loads the avatars; once all are in, the knob's intro runs to its end.
        Bitmap screen = Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888);
        // Each pass redraws onto the same bitmap, which starts the avatar loads and advances the
        // intro. The wait ends once both user images are held and the animate flag has dropped.
        await(() -> {
            radar.draw(new Canvas(screen));
            return ((Map<?, ?>) field(radar, "images")).size() == 2 && !(Boolean) field(radar, "animate");
        });
        // The slider sets the radius between the nearest and the farthest user's range.
        int start = (Integer) field(radar, "sliderStart"), stop = (Integer) field(radar, "sliderStop"), y = (Integer) field(radar, "sliderTop");
        // A touch just inside the slider's left end, pressed and then moved, must set the radius
        // to its lower bound.
        touch(radar, MotionEvent.ACTION_DOWN, start + 1, y);
        touch(radar, MotionEvent.ACTION_MOVE, start + 1, y);
        assertEquals(field(radar, "minRadius"), field(radar, "radius"));
        slideToTheEnd(radar, start, stop, y);
        assertEquals(field(radar, "maxRadius"), field(radar, "radius"));
        // Spreading two fingers over the radar lowers it again; the slider takes it back up.
        pinch(radar, 100, 400);
        assertTrue((Integer) field(radar, "radius") < (Integer) field(radar, "maxRadius"));
        slideToTheEnd(radar, start, stop, y);
        assertEquals(field(radar, "maxRadius"), field(radar, "radius"));

        // Within the radius, users sit in their direction from the centre.
        radar.draw(new Canvas(screen));
        int centerX = (Integer) field(radar, "centerX"), centerY = (Integer) field(radar, "centerY");
        // getPoint holds where the last draw placed each user, which is why the radar is drawn
        // again just above after the radius changed.
        PointF north = onRadar(radar, bob).getPoint(), east = onRadar(radar, dirk).getPoint();
        // Each user is checked within one pixel on the axis it lies on, and on the other axis only
        // for being on the right side of the centre.
        assertEquals(centerX, north.x, 1);
        assertTrue(north.y < centerY);
        assertEquals(centerY, east.y, 1);
        // Dirk must lie clearly right of Bob, by more than 20 pixels, and not merely near the
        // centre.
        assertTrue(east.x > north.x + 20);

        // A down and an up on Dirk's drawn point make the tap that opens his card.
        touch(radar, MotionEvent.ACTION_DOWN, east.x, east.y);
        touch(radar, MotionEvent.ACTION_UP, east.x, east.y);
        // The card is shown through a fragment transaction, so its tag only finds it once that has
        // run.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("profile") != null);
        RadarProfileDialog dialog = (RadarProfileDialog) main.getFragmentManager().findFragmentByTag("profile");
        // The card shows the first name and the initial of the last name.
        assertEquals("Dirk L.", ((TextView) dialog.getView().findViewById(R.id.display_name)).getText().toString());
        dialog.getView().findViewById(R.id.btnVisitProfile).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(dirk, profile.getStringExtra("user_id"));

        // Back from the profile, the next fix fills the radar again.
        controller.pause().stop().restart().start().resume();
        // A fresh fix after the restart must put Dirk on the same view again, so the view kept
        // from before still receives updates.
        BusProvider.getInstance().post(fix());
        await(() -> onRadar(radar, dirk) != null);
    }

    @Test
    public void aUserBeyondTheFarthestRangeWidensTheRadarToIt() {
        signInAnn("ann13@people.test", false);
        String sid = user("Sid", "Ney", "au", -33.87, 151.21); // about 16600 km away
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navMap).performClick();
        MapRadarFragment mapRadar = page(main, MapRadarFragment.class);
        mapRadar.getView().findViewById(R.id.btnShowRadar).performClick();
        RadarView radar = radarAfterAFix(mapRadar);
        await(() -> onRadar(radar, sid) != null);
        // The bound is 10000 * 1000, ten million. Sid is about 16600 km away, so a range in metres
        // that has widened to reach him clears it.
        assertTrue((Integer) field(radar, "maxRadius") >= 10000 * 1000);
    }

    /** Users about 40 m east and north, drawn before any avatar has loaded, the radar's own default one too. */
    @Test
    public void aRadarDrawnBeforeTheAvatarsLoadKeepsEachUsersTapPoint() throws Exception {
        setStatic(Picasso.class, "singleton", null); // its memory cache, which Robolectric keeps between tests
        // Built straight on the application context with no fragment or bus, so the own location
        // and the users are handed in directly.
        RadarView radar = new RadarView(app());
        radar.setMyLocation(LAT, LNG);
        ArrayList<UsersList> users = new ArrayList<>();
        users.add(listed("east", LAT, LNG + 0.0006));
        users.add(listed("north", LAT + 0.0004, LNG));
        radar.setUsers(users);
        // The view is measured and laid out at 1080 × 1920 by hand, since it sits in no window;
        // draw then sets the centre and each user's point.
        radar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        radar.layout(0, 0, 1080, 1920);
        radar.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        int centerX = (Integer) field(radar, "centerX"), centerY = (Integer) field(radar, "centerY");
        // Both tap points must land more than 20 pixels from the centre in their own direction,
        // even though no bitmap had loaded when they were set.
        assertTrue(users.get(0).getPoint().x > centerX + 20);
        assertTrue(users.get(1).getPoint().y < centerY - 20);
    }

    @Test
    public void aRadarSweepsOnlyWhileInAWindowAndKeepsItsOwnActivity() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        RadarView radar = new RadarView(first);
        first.setContentView(radar);
        // The handler and the sweep runnable are read from the view, so the test can check whether
        // the sweep is queued.
        Handler handler = (Handler) field(radar, "handler");
        Runnable sweep = (Runnable) field(radar, "rotateRadar");
        // Setting the view as content attaches it to a window, and that queues the sweep.
        assertTrue(handler.hasCallbacks(sweep));
        ((ViewGroup) radar.getParent()).removeView(radar);
        // Removing the view from its parent detaches it, and the queued sweep is taken off the
        // handler.
        assertFalse(handler.hasCallbacks(sweep));
        first.setContentView(radar);
        assertTrue(handler.hasCallbacks(sweep));

        // A second radar built on another activity must leave the first radar's context unchanged.
        new RadarView(Robolectric.buildActivity(Activity.class).setup().get());
        assertSame(first, field(radar, "context"));
    }

    /** The card of a user 100 m away, in the US, closed before the avatar's download fails. */
    @Test
    public void theRadarCardShowsYardsInTheUsAndMayCloseBeforeTheAvatarFails() {
        // The default locale is switched for the yard check and restored in finally, so other
        // tests run under their own.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            UsersList dirk = listed("dirk", LAT, LNG);
            dirk.setCountry("gb");
            // 100 m under a US locale is 100 / 0.9144 = 109.36 yards, shown as 109.
            dirk.setDistance(100);
            // The avatar points at a path on the test server whose download this test expects to
            // fail.
            dirk.setAvatarUrl(server.getBaseUrl() + "/avatars/none.jpg");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RadarProfileDialog card = new RadarProfileDialog().newInstance(dirk);
            card.show(activity.getFragmentManager(), "profile");
            // Runs the show transaction at once, so the card's view exists for the text check.
            activity.getFragmentManager().executePendingTransactions();
            assertEquals("109 yards from you", ((TextView) card.getView().findViewById(R.id.tv_distanceFromYou)).getText().toString());

            // The card is dismissed before the download has failed, so the failure arrives for a
            // card that is no longer shown.
            card.dismiss();
            activity.getFragmentManager().executePendingTransactions();
            // Two seconds of wall-clock waiting give the failed download time to come back; the
            // test passes if nothing throws in that time.
            long failed = System.currentTimeMillis() + 2000;
            await(() -> System.currentTimeMillis() > failed);
        } finally {
            Locale.setDefault(before);
        }
    }
}
