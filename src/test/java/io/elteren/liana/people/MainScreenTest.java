/*
 * Tests of MainActivity and its first-run tour. The main test opens the screen with one unread
 * message and checks the five pages, the three services started with it and stopped with it, the
 * badge, and navigation to the favourites page. It then posts a location on the Otto bus and
 * checks the result in Profile, in two events from the screen and on the server, then checks that
 * settings opens for a result. Another test checks that the alert for undelivered messages
 * releases its MediaPlayer. The last follows the tour dialogs from the start dialog to the support
 * user's profile and chat.
 */
package io.elteren.liana.people;

import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.activities.SettingsActivity;
import io.elteren.liana.beans.UpdateRadarEvent;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.fragments.FavoritesFragment;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.fragments.MessagesFragment;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.fragments.ProfileFragment;
import io.elteren.liana.service.BackgroundLocationService;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.InternetService;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.ProfileShowCaseDialog;
import io.elteren.liana.views.StartShowCaseDialog;
import io.elteren.liana.views.SupportShowCaseDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends PeopleAppTest {

    /** Records what the main screen posts for the radar and the own profile tab. */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void radar(UpdateRadarEvent event) {
            events.add(event);
        }

        @Subscribe
        public void profile(io.elteren.liana.beans.Location event) {
            events.add(event);
        }
    }

    @Test
    public void mainScreenPagesServicesBadgeAndLocation() throws Exception {
        String ann = signInAnn("ann1@people.test", false);
        // With the deviation at 0, the assertions below expect the stored coordinates to equal the
        // posted location exactly.
        Profile.getInstance(app()).setLocationDeviation(0);
        String bob = user("Bob", "Jones", "de", 52.372, 4.896);
        server.sendMessage(bob, ann, "Hi Ann");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        for (Class<?> page : new Class<?>[]{NearbyListFragment.class, MapRadarFragment.class, MessagesFragment.class,
                FavoritesFragment.class, ProfileFragment.class}) {
            // asSubclass turns each class into the Fragment type page() takes, failing at once for
            // a non-fragment.
            assertNotNull(page.getSimpleName(), page(main, page.asSubclass(android.support.v4.app.Fragment.class)));
        }
        Set<String> started = new HashSet<>();
        // Drains the queue of started services, so their order does not matter.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(LongpollService.class.getName()));
        assertTrue(started.contains(InternetService.class.getName()));
        assertTrue(started.contains(BackgroundLocationService.class.getName()));

        TextView badge = (TextView) main.findViewById(R.id.badge);
        // The badge becomes visible only after the unread count for Bob's message has loaded.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        main.findViewById(R.id.navFavorites).performClick();
        // Favourites is pager index 3, matching its place in the page list above.
        assertEquals(3, pager.getCurrentItem());

        // LocationService posts each fix on the bus.
        Recorder recorder = new Recorder();
        BusProvider.getInstance().register(recorder);
        Location fix = new Location("gps");
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        BusProvider.getInstance().post(fix);
        assertEquals("52.52", Profile.getInstance(app()).getLatitude());
        assertEquals("13.405", Profile.getInstance(app()).getLongitude());
        // One location yields two events, the radar update first and the profile's Location
        // second.
        assertEquals(2, recorder.events.size());
        assertEquals(52.52, ((UpdateRadarEvent) recorder.events.get(0)).getLatitude(), 1e-9);
        assertEquals(13.405, ((io.elteren.liana.beans.Location) recorder.events.get(1)).getLongitude(), 1e-9);
        waitFor(() -> {
            try {
                // Waits until the server's user record has the new coordinates, since the upload
                // is asynchronous.
                return call(ann, "GET", "user", null).contains("\"lat\":52.52,\"lng\":13.405");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        main.findViewById(R.id.btnSettings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The screen starts settings with request code 500.
        assertEquals(500, settings.requestCode);

        controller.pause().stop().destroy();
        Set<String> stopped = new HashSet<>();
        // Drains the stopped-services queue filled by destroying the screen.
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.toString(), stopped.contains(LongpollService.class.getName()));
        assertTrue(stopped.contains(InternetService.class.getName()));
        assertTrue(stopped.contains(BackgroundLocationService.class.getName()));
    }

    @Test
    public void theAlertForUndeliveredMessagesReleasesItsPlayer() {
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created is collected so the test can check that it ends up released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source reports a 100 ms duration and no preparation delay, so playback can finish
        // within the wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        signInAnn("ann3@people.test", false);
        main();
        Longpoll count = new Longpoll();
        // An undelivered count of 1 is enough to trigger the alert.
        count.setUndeliveredCount(1);
        BusProvider.getInstance().post(count);
        assertEquals(1, players.size());
        // END is the state a released player reaches.
        waitFor(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void firstRunTourLeadsToTheSupportUsersChat() {
        signInAnn("ann2@people.test", true);
        MainActivity main = main();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Moved to page 2 first, so landing on page 0 proves the tour's nearby icon switched the
        // page.
        pager.setCurrentItem(2);
        StartShowCaseDialog start = (StartShowCaseDialog) main.getFragmentManager().findFragmentByTag("start_dialog");
        start.getView().findViewById(R.id.iv_nearby).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentByTag("nearby_dialog") != null);
        assertEquals(0, pager.getCurrentItem());

        SupportShowCaseDialog support = (SupportShowCaseDialog) main.getFragmentManager().findFragmentByTag("nearby_dialog");
        // The support button is clicked only after the dialog's user field is set.
        waitFor(() -> field(support, "user") != null);
        support.getView().findViewById(R.id.btnChris).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(server.getSupportUserId(), profile.getStringExtra("user_id"));
        assertEquals("Chris L.", profile.getStringExtra("name"));

        ProfileActivity chris = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        // The say-hello button is hidden on the support user's profile.
        assertEquals(View.GONE, chris.findViewById(R.id.btnSayHello).getVisibility());
        ProfileShowCaseDialog tour = (ProfileShowCaseDialog) chris.getFragmentManager().findFragmentByTag("profile_dialog");
        tour.getView().findViewById(R.id.iv_chat).performClick();
        ShadowActivity.IntentForResult chat = shadowOf(chris).getNextStartedActivityForResult();
        assertEquals("io.elteren.liana.activities.ChatActivity", chat.intent.getComponent().getClassName());
        assertEquals(server.getSupportUserId(), chat.intent.getStringExtra("user_id"));
        assertEquals("Chris L.", chat.intent.getStringExtra("display_name"));

        // The chat's ChatShowCaseDialog ends the tour with RESULT_OK, which closes the profile too.
        shadowOf(chris).receiveResult(chat.intent, android.app.Activity.RESULT_OK, null);
        // The profile finishes as soon as the chat returns RESULT_OK.
        assertTrue(chris.isFinishing());
    }
}
