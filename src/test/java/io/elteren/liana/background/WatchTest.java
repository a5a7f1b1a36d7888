/*
 * Drives the watch activities through Robolectric against the local server: each test signs a user
 * in or adds users, uploads avatars over HTTP with post and withAvatar, builds WearMainActivity,
 * clicks a button, and then follows each started intent with nextActivity into UsersListActivity,
 * UserActionActivity or the phone's ChatActivity. All helpers share the main looper. waitWithTime
 * moves its clock 100 ms per check, so delayed image deliveries run, while waitWithClockStill only
 * runs tasks already due, so none run. wearService finds the phone's running WearService in a
 * static listener map on Wearable, which lets a test read its usersTotal field mid-request.
 */
package io.elteren.liana.background;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import io.elteren.liana.AppTest;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.service.WearService;
import io.elteren.liana.wear.activites.UserActionActivity;
import io.elteren.liana.wear.activites.UsersListActivity;
import io.elteren.liana.wear.activites.WearMainActivity;
import io.elteren.liana.wear.beans.User;
import io.elteren.liana.wear.service.Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch app (WearMainActivity and on) with the phone's WearService, over the Wearable stand-in.
 * Every user has an avatar: the phone sends its list once each avatar has loaded or failed.
 */
public class WatchTest extends AppTest {

    @Test
    public void watchListsNearbyUsersAndOpensChatOnPhone() throws Exception {
        // Bob's coordinates differ from Ann's by a thousandth of a degree each, which places him
        // near her and makes him the user the nearby list is expected to show first.
        withAvatar(signIn("ann@example.com", "Ann", "Smith", 52.37, 4.89), png());
        String bob = withAvatar(server.addUser("bob@example.com", "secret1", "Bob", "Jones", "nl", 52.371, 4.891), png());
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        // The condition is true at once, so this is a single pass of waitFor with nothing to wait
        // on, run before the first click.
        waitFor(() -> true);

        watch.findViewById(R.id.wear_nearby).performClick();
        // The status reads the loading text straight after the click, before any answer from the
        // phone has come back.
        assertEquals(watch.getString(R.string.wear_loading), ((TextView) watch.findViewById(R.id.wear_status)).getText().toString());
        // The watch starts the list screen itself, so the test builds it from the intent
        // nextActivity captured.
        UsersListActivity list = Robolectric.buildActivity(UsersListActivity.class, nextActivity(UsersListActivity.class)).setup().get();
        WearableListView rows = (WearableListView) list.findViewById(R.id.wearable_list);
        // The row shows the flag once the watch has read the user's assets.
        waitWithTime(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.flag).getVisibility() == View.VISIBLE);
        View first = rows.getChildAt(0);
        assertEquals("Bob J.", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The uploaded avatar is 40 by 40, so the expected 200 is the width the image has once it
        // has been processed on its way to the row.
        assertEquals(200, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());

        // Tapping a row opens UserActionActivity for that user, and its chat button starts the
        // phone's ChatActivity with the user's id, display name and avatar URL as extras.
        first.performClick();
        UserActionActivity action = Robolectric.buildActivity(UserActionActivity.class, nextActivity(UserActionActivity.class)).setup().get();
        assertEquals("Bob J.", ((TextView) action.findViewById(R.id.wear_user_name)).getText().toString());
        action.findViewById(R.id.wear_chat).performClick();
        Intent chat = nextActivity(ChatActivity.class);
        assertEquals(bob, chat.getStringExtra("user_id"));
        assertEquals("Bob J.", chat.getStringExtra("display_name"));
        // Only the prefix is compared, because the avatar URL may carry more after the user id.
        assertTrue(chat.getStringExtra("avatar_url").startsWith(server.getBaseUrl() + "/avatars/" + bob));
        // After handing the chat to the phone, the action screen finishes itself.
        waitFor(action::isFinishing);
    }

    @Test
    public void phoneWritesFavoritesWithAvatarsAndFlags() throws Exception {
        String cleo = withAvatar(signIn("cleo@example.com", "Cleo", "Vos", 40.71, -74.0), png());
        String dirk = withAvatar(server.addUser("dirk@example.com", "secret1", "Dirk", "Mol", "nl", 40.72, -74.01), png());
        withAvatar(server.addUser("eva@example.com", "secret1", "Eva", "Kok", "nl", 40.711, -74.001), png());
        // Cleo's token marks Dirk as her favourite, so Eva, who is just as near, must not appear
        // in the favourites list.
        post("users/" + dirk + "/favorites", cleo, "");
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        waitFor(() -> true);

        watch.findViewById(R.id.wear_favorites).performClick();
        // Unlike nearby, the favourites button needs no loading step checked here: the list comes
        // back as the next activity's intent.
        Intent intent = nextActivity(UsersListActivity.class);
        assertTrue(intent.getBooleanExtra("favorites", false));
        // The favourites list travels under the same nearbyList key as the nearby one, told apart
        // only by the favorites flag.
        ArrayList<User> users = Parcels.unwrap(intent.getParcelableExtra("nearbyList"));
        assertEquals(1, users.size());
        assertEquals(dirk, users.get(0).getId());
        // Both assets are set because the phone sends the list only after every avatar has loaded
        // or failed.
        assertNotNull(users.get(0).getImageAsset());
        assertNotNull(users.get(0).getFlagAsset());
        UsersListActivity list = Robolectric.buildActivity(UsersListActivity.class, intent).setup().get();
        assertEquals("Favorites", ((TextView) list.findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void avatarsThatFailLeaveTheWatchAnEmptyList() throws Exception {
        // As on a device, an avatar that is no image fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String fay = withAvatar(signIn("fay@example.com", "Fay", "Bos", -33.87, 151.2), png());
        // These bytes are plain text, so decoding Gus's avatar fails while Fay's PNG decodes
        // normally.
        String gus = withAvatar(server.addUser("gus@example.com", "secret1", "Gus", "Pol", "nl", -33.86, 151.21), "not an image".getBytes());
        post("users/" + gus + "/favorites", fay, "");
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        waitFor(() -> true);

        watch.findViewById(R.id.wear_favorites).performClick();
        UsersListActivity list = Robolectric.buildActivity(UsersListActivity.class, nextActivity(UsersListActivity.class)).setup().get();
        // Gus, the only favourite, is dropped because his avatar failed, which leaves the list
        // empty rather than holding a user without an image.
        assertEquals(0, ((WearableListView) list.findViewById(R.id.wearable_list)).getAdapter().getItemCount());
        // The status no longer shows the loading text once the empty list has been handed over.
        assertEquals("", ((TextView) watch.findViewById(R.id.wear_status)).getText().toString());
    }

    @Test
    public void aSecondRequestWhileAvatarsLoadGetsOnlyItsOwnList() throws Exception {
        String hans = withAvatar(signIn("hans@example.com", "Hans", "Berg", 48.85, 2.35), png());
        withAvatar(server.addUser("ida@example.com", "secret1", "Ida", "Lof", "nl", 48.851, 2.351), png());
        withAvatar(server.addUser("jon@example.com", "secret1", "Jon", "Ek", "nl", 48.852, 2.352), png());
        // The support user is a favourite that is not in the nearby list.
        String support = withAvatar(server.getSupportUserId(), png());
        post("users/" + support + "/favorites", hans, "");
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        waitFor(() -> true);

        // The favourites are asked for while the nearby avatars still load.
        watch.findViewById(R.id.wear_nearby).performClick();
        // A count above one means the nearby request (Ida, Jon and possibly more) is still waiting
        // on avatars, which cannot arrive while the clock stands still.
        waitWithClockStill(() -> wearService() != null && (int) field(wearService(), "usersTotal") > 1);
        watch.findViewById(R.id.wear_favorites).performClick();
        // The favourites click replaces the pending nearby request: the count drops to 1, the
        // single favourite.
        waitWithClockStill(() -> (int) field(wearService(), "usersTotal") == 1);
        // The next started list is the favourites one, so the unfinished nearby request never
        // produced an activity of its own.
        Intent intent = nextActivity(UsersListActivity.class);
        assertTrue(intent.getBooleanExtra("favorites", false));
        ArrayList<User> users = Parcels.unwrap(intent.getParcelableExtra("nearbyList"));
        assertEquals(1, users.size());
        // Only the support user is present; Ida and Jon from the abandoned nearby request did not
        // leak into this list.
        assertEquals(support, users.get(0).getId());
    }

    @Test
    public void deviationStaysWithinItsRadius() {
        // The same check is run twenty times, each on a fresh point at latitude 60, longitude 11.
        for (int i = 0; i < 20; i++) {
            Location location = new Location("test");
            location.setLatitude(60);
            location.setLongitude(11);
            // The return value is ignored; the test reads the moved point back from location
            // itself.
            Utils.getLocationWithDeviation(location, 1000);
            float[] metres = new float[1];
            Location.distanceBetween(60, 11, location.getLatitude(), location.getLongitude(), metres);
            // The bound of 1010 m leaves 10 m, one percent of the 1000 m radius, above the radius;
            // the message shows the measured distance.
            assertTrue(metres[0] + " m", metres[0] < 1010);
        }
    }

    @Test
    public void loggedOutPhoneAsksToLogInOnPhone() {
        // No one has signed in, so the phone has no user to serve.
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        waitFor(() -> true);

        watch.findViewById(R.id.wear_nearby).performClick();
        TextView status = (TextView) watch.findViewById(R.id.wear_status);
        waitFor(() -> status.getText().toString().equals(watch.getString(R.string.wear_login_on_phone)));
        // Besides the status text, no activity is started on either side.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Waits as waitFor does while time passes: Picasso hands its images on after a delay. */
    private static void waitWithTime(BooleanSupplier condition) {
        waitFor(() -> {
            // Each pass first advances the main looper's clock by 100 ms, running every task that
            // falls due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits as waitFor does with the clock standing still, so Picasso hands on no image meanwhile. */
    private static void waitWithClockStill(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time, after which the assert below fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs only tasks already due, without moving the clock, so delayed image
            // hand-offs stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads, such as HTTP calls to the server, time to
            // progress between checks.
            Thread.sleep(10);
        }
    }

    /** The phone's WearService in this test's app, as the Wearable stand-in runs it; null before the first message. */
    private static WearService wearService() {
        // Wearable keeps its message listeners as the keys of a private static map, read here by
        // reflection.
        Map<?, ?> listeners = (Map<?, ?>) getStatic(Wearable.class, "messageListeners");
        // Iteration holds the map's own lock, so it does not interleave with code that changes the
        // map under that same lock.
        synchronized (listeners) {
            for (Object listener : listeners.keySet()) {
                // The map is static and can hold services from other test applications; only the
                // one bound to this test's application counts.
                if (listener instanceof WearService && ((WearService) listener).getApplicationContext() == RuntimeEnvironment.getApplication()) {
                    return (WearService) listener;
                }
            }
        }
        // Null until the service has registered as a listener, which is why callers check for null
        // before reading its fields.
        return null;
    }

    /**
     * This reads a static field by name, even a private one; any reflection failure becomes an
     * IllegalStateException.
     */
    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity started in the app (the watch's and the phone's alike). */
    private static Intent nextActivity(Class<?> activity) {
        // A one-element array lets the lambda hand the intent it found back out of waitWithTime.
        Intent[] next = new Intent[1];
        // The assignment inside the condition takes the intent off Robolectric's queue; each call
        // consumes it, so it is read once.
        waitWithTime(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // This fails if the app started a different activity first, rather than skipping ahead to
        // the expected one.
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String withAvatar(String userId, byte[] image) throws IOException {
        // The image goes as Base64 inside a URL-encoded form field named image, posted with the
        // user's own token.
        post("user/avatar", userId, "image=" + URLEncoder.encode(Base64.getEncoder().encodeToString(image), "UTF-8"));
        // The id is returned unchanged, so calls can be nested as withAvatar(signIn(...), png()).
        return userId;
    }

    /**
     * This posts a form as the given user, authenticated by the bearer token the server issues for
     * that id; an empty form is used for favourites.
     */
    private static void post(String path, String userId, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + server.tokenFor(userId));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Any status but 200 fails the test here, before the caller goes on.
        assertEquals(200, c.getResponseCode());
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image starts with all pixels zero, so this is a plain black 40 by 40
        // PNG.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
