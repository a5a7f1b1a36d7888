package io.elteren.liana.tablet;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.fragments.RadarFragment;
import io.elteren.liana.service.BackgroundLocationService;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.views.ChatShowCaseDialog;
import io.elteren.liana.views.MapDialog;
import io.elteren.liana.views.ProfileShowCaseDialog;
import io.elteren.liana.views.RadarView;
import io.elteren.liana.views.SupportShowCaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabletMainTest extends TabletAppTest {

    @Test
    public void navButtonsSwitchTheListPaneAndTheDetailsPane() {
        signInAnn(false);
        MainActivity main = main();
        assertTrue(details(main) instanceof MapRadarFragment);
        assertShown(main, "NEARBY");

        click(main, R.id.navMessages);
        assertShown(main, "MESSAGES");
        assertTrue(details(main) instanceof EmptyMessagesFragment);
        assertFalse(main.findViewById(R.id.navMessages).isEnabled());

        click(main, R.id.navFavorites);
        assertShown(main, "FAVORITES");
        assertTrue(details(main) instanceof EmptyFavoritesFragment);

        click(main, R.id.btnSettings);
        assertShown(main, "SETTINGS");
        assertTrue(details(main) instanceof MyProfileFragment);
        assertEquals("Ann S.", ((TextView) details(main).getView().findViewById(R.id.title)).getText().toString());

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
        Fragment page = mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame);
        SupportMapFragment mapView = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_container);
        GoogleMap map = mapView.getExtendedMap();
        waitFor(() -> marker(map, bob) != null);
        Point at = map.getProjection().toScreenLocation(new LatLng(lat + 0.05, LNG));
        mapView.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
        mapView.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
        waitFor(() -> true);
        assertEquals("Bob R.", ((TextView) details(main).getView().findViewById(R.id.title)).getText().toString());
        details(main).getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof MapRadarFragment);

        mapRadar.getView().findViewById(R.id.btnShowRadar).performClick();
        waitFor(() -> mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame) instanceof RadarFragment);
        RadarView radar = (RadarView) mapRadar.getChildFragmentManager().findFragmentById(R.id.mapRadarFrame).getView().findViewById(R.id.radar);
        waitFor(() -> {
            for (Object u : (List<?>) field(radar, "users")) if (((UsersList) u).getId().equals(bob)) return true;
            return false;
        });
    }

    private static Marker marker(GoogleMap map, String userId) {
        for (Marker m : map.getMarkers()) if (m.getData() != null && ((UsersList) m.getData()).getId().equals(userId)) return m;
        return null;
    }

    @Test
    public void badgeCountsUnreadAndAPushOpensThatChat() {
        String ann = signInAnn(false);
        String bob = addBob();
        server.sendMessage(bob, ann, "Hi Ann");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView badge = (TextView) main.findViewById(R.id.badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && DatabaseUtils.getInstance().getConversations().size() == 1);
        assertEquals("1", badge.getText().toString());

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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("gcm", true)
                .putExtra("user_id", bob).putExtra("display_name", "Bob J.").putExtra("avatar_url", "")).setup().get();
        waitFor(() -> true);
        assertShown(main, "MESSAGES");
        assertTrue(details(main) instanceof EmptyMessagesFragment);
        assertFalse(main.findViewById(R.id.navMessages).isEnabled());
        click(main, R.id.navMap);
        assertShown(main, "NEARBY");
    }

    @Test
    public void firstStartTourGoesFromTheMapDialogThroughSupportsProfileAndChat() {
        signInAnn(true);
        MainActivity main = main();
        MapDialog map = (MapDialog) main.getFragmentManager().findFragmentByTag("map_dialog");
        map.getDialog().findViewById(R.id.iv_nearby).performClick();
        waitFor(() -> true);
        SupportShowCaseDialog support = (SupportShowCaseDialog) main.getFragmentManager().findFragmentByTag("nearby_dialog");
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
        assertFalse(Profile.getInstance(app()).isFirstTime());
        assertTrue(Profile.getInstance(app()).isSecondTime());
    }

    @Test
    public void secondStartRemindsOfInvitingAndThirdOfInterests() {
        signInAnn(false);
        Profile profile = Profile.getInstance(app());
        profile.setSecondTime(true);
        MainActivity main = main();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof InviteFriendsFragment);
        assertTrue(profile.isThirdTime());

        main = main();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        InterestsFragment interests = (InterestsFragment) details(main);
        chip(interests.getView(), "Travel").performClick();
        interests.getView().findViewById(R.id.btnNext).performClick();
        waitFor(() -> profile.getInterests() != null && profile.getInterests().contains("travel"));
        assertFalse(profile.isThirdTime());
        assertTrue(details(main) instanceof MapRadarFragment);
    }

    @Test
    public void startRegistersForPushesAndAsksForLocationBeforeStartingItsService() {
        String ann = signInAnn(false);
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = main();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(startedServices().contains(BackgroundLocationService.class.getName()));
        waitFor(() -> server.getPushToken(ann) != null);
        assertTrue(server.getPushToken(ann).startsWith("APA91b"));

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(startedServices().contains(BackgroundLocationService.class.getName()));

        // The services post each fix on the bus; the screen sends it on, here without deviation.
        Profile.getInstance(app()).setLocationDeviation(0);
        Location fix = new Location("gps");
        fix.setLatitude(lat + 0.5);
        fix.setLongitude(LNG);
        BusProvider.getInstance().post(fix);
        waitFor(() -> call(ann, "GET", "user").contains("\"lat\":" + (lat + 0.5)));
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private static void assertShown(MainActivity main, String shown) {
        for (String tag : new String[]{"NEARBY", "MESSAGES", "FAVORITES", "SETTINGS"}) {
            assertEquals(tag, !tag.equals(shown), tagged(main, tag).isHidden());
        }
    }
}
