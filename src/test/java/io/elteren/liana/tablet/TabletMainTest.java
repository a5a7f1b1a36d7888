/*
 * Exercises the tablet main screen against the local server. The list pane holds four tagged
 * fragments, NEARBY, MESSAGES, FAVORITES and SETTINGS, shown one at a time. The details pane's
 * fragment is replaced by navigation, pushes, the first-run tour and start reminders. Each test
 * signs in the device user through TabletAppTest, often adds a nearby user, builds MainActivity
 * and polls shared singletons such as Profile, DatabaseUtils and the server for asynchronous work
 * to land. Some tests point LianaApp.apiClient at port 1 of the local host to make requests fail;
 * private helpers put profiles and chats into the details pane and read back panes and started
 * services.
 */
package io.elteren.liana.tablet;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.adapters.ChatAdapter;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.fragments.RadarFragment;
import io.elteren.liana.service.BackgroundLocationService;
import io.elteren.liana.service.ApiClient;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.ChatShowCaseDialog;
import io.elteren.liana.views.MapDialog;
import io.elteren.liana.views.ProfileShowCaseDialog;
import io.elteren.liana.views.RadarView;
import io.elteren.liana.views.SupportShowCaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabletMainTest extends TabletAppTest {

    @Test
    public void navButtonsSwitchTheListPaneAndTheDetailsPane() {
        // Signed in past the tour, so no tour dialog covers the screen.
        signInAnn(false);
        MainActivity main = main();
        // At start the list pane shows NEARBY and the details pane holds the map and radar.
        assertTrue(details(main) instanceof MapRadarFragment);
        assertShown(main, "NEARBY");

        click(main, R.id.navMessages);
        assertShown(main, "MESSAGES");
        assertTrue(details(main) instanceof EmptyMessagesFragment);
        // The Messages button is disabled while its own tab is shown.
        assertFalse(main.findViewById(R.id.navMessages).isEnabled());

        click(main, R.id.navFavorites);
        assertShown(main, "FAVORITES");
        assertTrue(details(main) instanceof EmptyFavoritesFragment);

        click(main, R.id.btnSettings);
        assertShown(main, "SETTINGS");
        // Settings puts the user's own profile into the details pane.
        assertTrue(details(main) instanceof MyProfileFragment);
        // The pane shows the stored name until the server's display name arrives.
        waitFor(() -> "Ann S.".equals(((TextView) details(main).getView().findViewById(R.id.title)).getText().toString()));

        // Going back to the map shows NEARBY again together with the map and radar.
        click(main, R.id.navMap);
        assertShown(main, "NEARBY");
        assertTrue(details(main) instanceof MapRadarFragment);
    }

    @Test
    public void detailsPaneMapAndRadarShowNearbyPeopleAndTheMapOpensTheirProfile() {
        signInAnn(false);
        // No flag drawable for "it": the tablet marker is the avatar on the plain pin.
        String bob = server.addUser("bob" + lat + "@liana.local", "secret1", "Bob", "Rossi", "it", lat + 0.05, LNG);
        MainActivity main = main();
        MapRadarFragment mapRadar = (MapRadarFragment) details(main);
        // The map sits two fragment levels down: the map-radar fragment's child frame holds a
        // page, and that page's own child holds the map fragment.
        Fragment page = mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame);
        SupportMapFragment mapView = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_container);
        GoogleMap map = mapView.getExtendedMap();
        // Waits until some marker carries the added user's UsersList as its data.
        waitFor(() -> marker(map, bob) != null);
        // The added user's coordinates are turned into screen pixels; a down and an up event at
        // the same spot, 10 pixels above that point, make the tap that opens the profile.
        Point at = map.getProjection().toScreenLocation(new LatLng(lat + 0.05, LNG));
        mapView.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
        mapView.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
        waitFor(() -> true);
        // The profile title cuts the surname to its initial: "Bob Rossi" shows as "Bob R.".
        assertEquals("Bob R.", ((TextView) details(main).getView().findViewById(R.id.title)).getText().toString());
        // Back from the profile must return the details pane to the map and radar.
        details(main).getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof MapRadarFragment);

        // The map-radar fragment swaps its child frame to the radar, and the test waits for that
        // swap before searching the radar.
        mapRadar.getView().findViewById(R.id.btnShowRadar).performClick();
        waitFor(() -> mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame) instanceof RadarFragment);
        RadarView radar = (RadarView) mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame).getView().findViewById(R.id.radar);
        waitFor(() -> {
            // RadarView's private users list is read by reflection through field() and searched
            // for the added user's id.
            for (Object u : (List<?>) field(radar, "users")) if (((UsersList) u).getId().equals(bob)) return true;
            return false;
        });
    }

    /**
     * Finds the marker whose data is the UsersList with this id, skipping markers without data;
     * returns null while there is none, so waitFor can poll it.
     */
    private static Marker marker(GoogleMap map, String userId) {
        for (Marker m : map.getMarkers()) if (m.getData() != null && ((UsersList) m.getData()).getId().equals(userId)) return m;
        return null;
    }

    @Test
    public void badgeCountsUnreadAndAPushOpensThatChat() {
        String ann = signInAnn(false);
        String bob = addBob();
        // The message is on the server before the screen starts, so the unread count comes from
        // the screen's first sync.
        server.sendMessage(bob, ann, "Hi Ann");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView badge = (TextView) main.findViewById(R.id.badge);
        // Waits for both the visible badge and one stored conversation, since either may land
        // first.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && DatabaseUtils.getInstance().getConversations().size() == 1);
        assertEquals("1", badge.getText().toString());

        // A push delivered to the running screen: the gcm extra marks it as a push and user_id
        // names the chat to open; the display name "Bob Jones" is shown as "Bob J.".
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("gcm", true).putExtra("user_id", bob)
                .putExtra("display_name", "Bob Jones").putExtra("avatar_url", ""));
        waitFor(() -> true);
        assertShown(main, "MESSAGES");
        assertTrue(details(main) instanceof ChatFragment);
        assertEquals("Bob J.", ((TextView) details(main).getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPushStartsTheScreenOnTheMessagesTabEvenWithNoChatStored() {
        signInAnn(false);
        String bob = addBob();
        // Started by a push with no conversation stored, the screen must still open the messages
        // tab, with the empty-messages pane rather than a chat.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("gcm", true)
                .putExtra("user_id", bob).putExtra("display_name", "Bob J.").putExtra("avatar_url", "")).setup().get();
        waitFor(() -> true);
        assertShown(main, "MESSAGES");
        assertTrue(details(main) instanceof EmptyMessagesFragment);
        assertFalse(main.findViewById(R.id.navMessages).isEnabled());
        // Leaving the messages tab by the map button shows NEARBY again.
        click(main, R.id.navMap);
        assertShown(main, "NEARBY");
    }

    @Test
    public void firstStartTourGoesFromTheMapDialogThroughSupportsProfileAndChat() {
        // Signed in with the tour on, so the screen opens the map dialog first.
        signInAnn(true);
        MainActivity main = main();
        // Each tour step is a dialog found by its tag on the platform fragment manager. Nearby
        // opens the support dialog, whose button opens the support user's profile. The profile
        // dialog opens a chat, and Go Home returns the details pane to the map.
        MapDialog map = (MapDialog) main.getFragmentManager().findFragmentByTag("map_dialog");
        map.getDialog().findViewById(R.id.iv_nearby).performClick();
        waitFor(() -> true);
        SupportShowCaseDialog support = (SupportShowCaseDialog) main.getFragmentManager().findFragmentByTag("nearby_dialog");
        // The support dialog's private user field is read by reflection; its button is clicked
        // only after that user has loaded.
        waitFor(() -> field(support, "user") != null);
        support.getDialog().findViewById(R.id.btnChris).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof ProfileFragment);
        assertEquals("Chris L.", ((TextView) details(main).getView().findViewById(R.id.title)).getText().toString());

        ProfileShowCaseDialog profile = (ProfileShowCaseDialog) main.getFragmentManager().findFragmentByTag("profile_dialog");
        profile.getDialog().findViewById(R.id.iv_chat).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof ChatFragment);
        ChatShowCaseDialog done = (ChatShowCaseDialog) main.getFragmentManager().findFragmentByTag("done_dialog");
        done.getDialog().findViewById(R.id.btnGoHome).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof MapRadarFragment);
        // Finishing the tour clears the first-start flag and sets the second-start one.
        assertFalse(Profile.getInstance(app()).isFirstTime());
        assertTrue(Profile.getInstance(app()).isSecondTime());
    }

    @Test
    public void secondStartRemindsOfInvitingAndThirdOfInterests() {
        signInAnn(false);
        Profile profile = Profile.getInstance(app());
        // With the second-start flag set, the screen asks about inviting; Yes opens the invite
        // pane and moves the flag on to the third start.
        profile.setSecondTime(true);
        MainActivity main = main();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof InviteFriendsFragment);
        assertTrue(profile.isThirdTime());

        // A new main screen on the third start asks about interests instead of inviting.
        main = main();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        InterestsFragment interests = (InterestsFragment) details(main);
        chip(interests.getView(), "Travel").performClick();
        interests.getView().findViewById(R.id.btnNext).performClick();
        // The chip shows "Travel" but the stored interest is the lower-case "travel"; saving it
        // clears the third-start flag and returns to the map.
        waitFor(() -> profile.getInterests() != null && profile.getInterests().contains("travel"));
        assertFalse(profile.isThirdTime());
        assertTrue(details(main) instanceof MapRadarFragment);
    }

    @Test
    public void startRegistersForPushesAndAsksForLocationBeforeStartingItsService() {
        String ann = signInAnn(false);
        // Location permission is denied first, so the screen asks for it with request code 1 and
        // does not start the background location service.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = main();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(startedServices().contains(BackgroundLocationService.class.getName()));
        waitFor(() -> server.getPushToken(ann) != null);
        // Push registration goes ahead without the location answer; the token the server gets is
        // checked only by its prefix.
        assertTrue(server.getPushToken(ann).startsWith("APA91b"));

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with the same request code 1, after the grant, and this
        // starts the background service.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(startedServices().contains(BackgroundLocationService.class.getName()));

        // The services post each fix on the bus; the screen sends it on, here without deviation.
        Profile.getInstance(app()).setLocationDeviation(0);
        // The fix is 0.5 degrees north of the user's position; with deviation 0 the server must
        // store that latitude unchanged, matched as "lat": followed by the value in the user JSON.
        Location fix = new Location("gps");
        fix.setLatitude(lat + 0.5);
        fix.setLongitude(LNG);
        BusProvider.getInstance().post(fix);
        waitFor(() -> call(ann, "GET", "user").contains("\"lat\":" + (lat + 0.5)));
    }

    @Test
    public void extrasNotFromAPushAndARecreationStartOnTheNearbyListWithOneOfEachPaneAndDialog() {
        // A user_id extra without the gcm flag is not a push, so the screen opens on NEARBY; the
        // tour is on so the map dialog is shown too.
        signInAnn(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("user_id", addBob())).setup();
        waitFor(() -> true);
        assertShown(controller.get(), "NEARBY");
        click(controller.get(), R.id.navMessages);

        // Recreating while MESSAGES is shown must bring back NEARBY without duplicates: exactly
        // four fragments in the list frame, one per tab, and one map dialog.
        controller.recreate();
        waitFor(() -> true);
        MainActivity main = controller.get();
        int lists = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.listFrame) lists++;
        assertEquals(4, lists);
        assertShown(main, "NEARBY");
        assertTrue(details(main) instanceof MapRadarFragment);
        int dialogs = 0;
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) if ("map_dialog".equals(f.getTag())) dialogs++;
        assertEquals(1, dialogs);
        click(main, R.id.navMessages);
        assertShown(main, "MESSAGES");
    }

    @Test
    public void anAccountWithNoPositionYetStillGetsItsLanguagesAndInterests() {
        String ann = signInAnn(false);
        // Dan signed up, but no position of his has reached the server yet.
        String dan = call(ann, "POST", "user", "email=dan" + lat + "@liana.local&password=secret1&firstName=Dan&lastName=Moss&country=de&languages=de")
                .replaceAll(".*\"id\":\"(\\w+)\".*", "$1");
        server.setInterests(dan, "music");
        Profile profile = Profile.getInstance(app());
        // The device then acts as the new account by taking its token; with no position sent yet,
        // the screen must still load its languages and interests.
        profile.setAccessToken(server.tokenFor(dan));
        main();
        waitFor(() -> profile.getInterests() != null);
        assertEquals(Collections.singleton("de"), profile.getLanguages());
        assertEquals(Collections.singleton("music"), profile.getInterests());
    }

    @Test
    public void settingsAsksNoBeforeDeletingAndTheDeviationNeedsThePermissionForItsFixes() {
        signInAnn(false);
        MainActivity main = main();
        click(main, R.id.btnSettings);
        View settings = tagged(main, "SETTINGS").getView();
        // The delete button's confirmation offers "No" as its negative answer; it is dismissed
        // without one.
        settings.findViewById(R.id.btnDeleteAccount).performClick();
        assertEquals("No", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(() -> true);

        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Drains the services started so far, so the check below sees only what the deviation pane
        // starts.
        startedServices();
        settings.findViewById(R.id.btnDeviation).performClick();
        waitFor(() -> details(main) instanceof DeviationFragment);
        // Without location permission, opening the deviation pane must not start the location
        // service.
        assertFalse(startedServices().contains(LocationService.class.getName()));
    }

    @Test
    public void aProfileWithoutACountryOpensWithoutAFlag() {
        signInAnn(false);
        MainActivity main = main();
        // Opened with a null country, the profile shows an empty country text and hides the flag.
        View view = profile(main, addBob(), null).getView();
        assertEquals("", ((TextView) view.findViewById(R.id.country)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.flag).getVisibility());
    }

    @Test
    public void aProfileOrChatLeftBeforeTheServerAnswersLosesNothing() throws Exception {
        String ann = signInAnn(false);
        String bob = addBob();
        MainActivity main = main();
        // Waits for favourites to load first, since the check below reads their first entry.
        waitFor(() -> Profile.getInstance(app()).getFavorites() != null);
        // Bob is blocked and made a favourite, and his profile left before either answer is handled.
        ProfileFragment profile = profile(main, bob, "de");
        // Blocking is confirmed and Favorite chosen from the popup, then the profile is popped
        // before either reply is handled.
        profile.blockUser();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        profile.openMenu();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnFavorite).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        // The fragment's private block and mFavorite flags are read by reflection after its view
        // is gone; both changes must still reach the stored favourites and the server's list.
        waitFor(() -> (Boolean) field(profile, "block") && (Boolean) field(profile, "mFavorite"));
        assertEquals(bob, Profile.getInstance(app()).getFavorites().get(0).getId());
        assertTrue(call(ann, "GET", "users/list").contains("\"blocked\":true"));

        // The chat asks for the launcher badge's count as it resumes. An answer come after it was
        // left, as the process's first badge count, must not set the badge up without a context.
        chat(main, bob);
        main.getSupportFragmentManager().popBackStackImmediate();
        // Clearing the library's static instance makes the chat's late answer the first badge
        // count of the process.
        setStatic(ShortcutBadger.class, "mShortcutBadger", null);
        // A full second passes so that late answer has time to arrive before the screen's own
        // badge update.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Older broadcasts are cleared, so only a badge update sent after setBadge counts.
        shadowOf(app()).clearBroadcastIntents();
        main.setBadge();
        waitFor(() -> {
            for (Intent i : shadowOf(app()).getBroadcastIntents()) if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) return true;
            return false;
        });
    }

    @Test
    public void everySoundReleasesItsPlayerOnceItHasPlayed() {
        // Every MediaPlayer Robolectric creates is collected through the create listener, which is
        // set before anything can play.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String ann = signInAnn(false);
        String bob = addBob();
        MainActivity main = main();
        // The long-poll service is started so incoming messages arrive; the first sound is for the
        // received "Hi Ann".
        ServiceController<LongpollService> longpoll = Robolectric.buildService(LongpollService.class).create().startCommand(0, 1);
        server.sendMessage(bob, ann, "Hi Ann");
        waitFor(() -> players.size() >= 1);

        View chat = chat(main, bob).getView();
        ((EditText) chat.findViewById(R.id.newMsg)).setText("Hello Bob");
        chat.findViewById(R.id.btnSend).performClick();
        // At least one sound for the received message, a second for the sent one and a third for
        // the next received one: the counts 1, 2 and 3.
        waitFor(() -> players.size() >= 2);
        server.sendMessage(bob, ann, "How are you?");
        waitFor(() -> players.size() >= 3);
        // Once the service is destroyed, every collected player must reach the END state, the
        // state of a released player.
        longpoll.destroy();
        waitFor(() -> players.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void aTabletChatMarksOnlyTheReceiptsMessagesKeepsTextTypedMeanwhileAndShowsAFailedSend() {
        String ann = signInAnn(false);
        String bob = addBob();
        // Both messages go from the device user to the other user before the screen opens, and the
        // chat shows both.
        String first = server.sendMessage(ann, bob, "One");
        server.sendMessage(ann, bob, "Two");
        MainActivity main = main();
        ChatFragment chat = chat(main, bob);
        waitFor(() -> messages(chat).getCount() == 2);
        ServiceController<LongpollService> longpoll = Robolectric.buildService(LongpollService.class).create().startCommand(0, 1);
        // The receipt names only the first message's id, so only item 0 becomes read and item 1
        // stays neither delivered nor read.
        call(bob, "PUT", "messages/deliveryStatus/" + first); // delivers and reads "One" only
        waitFor(() -> messages(chat).getItem(0).isRead());
        assertFalse(messages(chat).getItem(1).isDelivered() || messages(chat).getItem(1).isRead());
        longpoll.destroy();

        EditText text = (EditText) chat.getView().findViewById(R.id.newMsg);
        text.setText("Hello");
        chat.getView().findViewById(R.id.btnSend).performClick();
        // Text typed after Send but before the reply must still be in the box once the third
        // message has its server id.
        text.setText("How are"); // typed before the server answers
        waitFor(() -> messages(chat).getCount() == 3 && messages(chat).getItem(2).get_id() != null);
        assertEquals("How are", text.getText().toString());

        // With the API client pointed at port 1 of the local host, the next send fails and the
        // not-sent toast is expected.
        LianaApp.apiClient = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(ApiClient.class);
        chat.getView().findViewById(R.id.btnSend).performClick();
        waitFor(() -> app().getString(R.string.chat_not_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSettingsSwitchThatFailsIsShownAndSetBack() {
        signInAnn(false);
        MainActivity main = main();
        click(main, R.id.btnSettings);
        View settings = tagged(main, "SETTINGS").getView();
        // Every settings request from here on fails.
        LianaApp.apiClient = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(ApiClient.class);
        Profile profile = Profile.getInstance(app());
        for (int id : new int[]{R.id.switchFilterByLanguage, R.id.switchShowMeOnMap}) {
            CompoundButton button = (CompoundButton) settings.findViewById(id);
            // The stored value is read before each click; after the failed request the switch must
            // flip back to it and the network-down toast appear, for each of the two switches.
            boolean stored = id == R.id.switchShowMeOnMap ? profile.getShowOnMap() : profile.isFilterUserByLanguage();
            // Toasts are reset per switch, so each switch must show its own toast.
            ShadowToast.reset();
            button.performClick();
            waitFor(() -> button.isChecked() == stored && ShadowToast.shownToastCount() > 0);
            assertEquals(app().getString(R.string.network_down_title), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The chat's messages as it shows them (each page of history makes a new adapter). */
    private static ChatAdapter messages(ChatFragment chat) {
        // Read by reflection on each call, since paging through history gives the chat a new
        // adapter.
        return (ChatAdapter) field(chat, "mAdapter");
    }

    /** Another user's profile in the details pane, as the nearby list opens it. */
    private static ProfileFragment profile(MainActivity main, String userId, String country) {
        // The arguments mirror what the nearby list passes; the fragment goes on the back stack
        // and pending transactions run at once, so the caller can use its view straight away and
        // pop it later.
        Bundle args = new Bundle();
        args.putString("name", "Bob J.");
        args.putString("user_id", userId);
        args.putString("country", country);
        ProfileFragment profile = new ProfileFragment();
        profile.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.detailsFrame, profile).addToBackStack("profile").commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return profile;
    }

    /** A chat with this user in the details pane, resumed before any server reply is handled. */
    private static ChatFragment chat(MainActivity main, String userId) {
        // avatar_url is null here, unlike the empty string the push extras carry.
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("display_name", "Bob J.");
        args.putString("avatar_url", null);
        ChatFragment chat = new ChatFragment();
        chat.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().add(R.id.detailsFrame, chat).addToBackStack("chat").commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return chat;
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the application's queue of started services; each call consumes what it reads, so
        // a later call sees only services started since.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private static void assertShown(MainActivity main, String shown) {
        for (String tag : new String[]{"NEARBY", "MESSAGES", "FAVORITES", "SETTINGS"}) {
            // Each of the four tabs must be hidden exactly when it is not the expected one; the
            // tag is the assertion message, so a failure names the tab.
            assertEquals(tag, !tag.equals(shown), tagged(main, tag).isHidden());
        }
    }
}
