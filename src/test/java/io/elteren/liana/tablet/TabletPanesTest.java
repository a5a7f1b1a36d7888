/*
 * Robolectric tests that drive the tablet layout of MainActivity, where a list pane sits beside a
 * details pane in R.id.detailsFrame. Each test sets up users and data through the inherited server
 * and call helpers, builds the activity, and taps through the panes. It then checks both the views
 * it can see and what the server returns. State is shared through the Profile singleton and the
 * static LianaApp.apiClient, which the offline test replaces. The private helpers at the end push
 * panes, open menus, find rows by their text and count offline toasts.
 */
package io.elteren.liana.tablet;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.fragments.FavoritesFragment;
import io.elteren.liana.service.ApiClient;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.PagingHeaderListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.RestAdapter;

import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabletPanesTest extends TabletAppTest {

    @Test
    public void chatInTheDetailsPaneShowsAMessagesPlaceOnAMap() {
        String ann = signInAnn(false);
        String bob = addBob();
        // Bob's message is sent before the activity is built, so the first conversation load
        // already has it.
        server.sendMessage(bob, ann, "Hi Ann");
        MainActivity main = main();
        // The item clicks below use position 1 and id 1, so the list must hold this one
        // conversation before it is opened.
        waitFor(() -> DatabaseUtils.getInstance().getConversations().size() == 1);
        click(main, R.id.navMessages);
        ListView conversations = (ListView) tagged(main, "MESSAGES").getView().findViewById(android.R.id.list);
        conversations.performItemClick(null, 1, 1);
        waitFor(() -> true);

        View chat = details(main).getView();
        // Names are shown as the first name plus the surname's initial; Cleo Kent appears later as
        // "Cleo K.".
        assertEquals("Bob J.", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        ListView bubbles = (ListView) chat.findViewById(android.R.id.list);
        // One bubble, for the stored "Hi Ann", before anything is sent.
        waitFor(() -> bubbles.getAdapter().getCount() == 1);
        // The stored message shows first; the server's history, which replaces the list, lands before sending.
        long replied = System.currentTimeMillis() + 1000;
        // This polls until the clock has passed the mark set one second after now.
        waitFor(() -> System.currentTimeMillis() > replied);
        ((EditText) chat.findViewById(R.id.newMsg)).setText("Hello Bob");
        chat.findViewById(R.id.btnSend).performClick();
        // This polls Bob's side of the conversation until Ann's reply has reached the server.
        waitFor(() -> call(bob, "GET", "messages/with/" + ann).contains("\"text\":\"Hello Bob\""));
        // The sent message carries the device latitude as a quoted string, and the map step below
        // centres on that same lat.
        assertTrue(call(bob, "GET", "messages/with/" + ann).contains("\"lat\":\"" + lat + "\""));

        // An answer comes in through the long-poll while the chat is open.
        ServiceController<LongpollService> longpoll = Robolectric.buildService(LongpollService.class).create().startCommand(0, 1);
        server.sendMessage(bob, ann, "How are you?");
        // Three bubbles: the stored greeting, Ann's reply and the answer from the long-poll.
        waitFor(() -> bubbles.getAdapter().getCount() == 3);
        longpoll.destroy();

        // Adapter position 1 is Ann's own "Hello Bob", so its right-hand bubble is the one that
        // opens the place pane titled "Me".
        bubbles.getAdapter().getView(1, null, bubbles).findViewById(R.id.rightBubble).performClick();
        waitFor(() -> true);
        ChatLocationFragment place = (ChatLocationFragment) details(main);
        assertEquals("Me", ((TextView) place.getView().findViewById(R.id.title)).getText().toString());
        SupportMapFragment map = (SupportMapFragment) place.getChildFragmentManager().findFragmentById(R.id.mapContainer);
        LatLngBounds shown = map.getMap().getProjection().getVisibleRegion().latLngBounds;
        // The visible region's centre latitude is the midpoint of its corners; for example,
        // corners at 52.0 and 52.2 give 52.1, which must match lat within 1e-4 degrees.
        assertEquals(lat, (shown.southwest.latitude + shown.northeast.latitude) / 2, 1e-4);
        place.getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);
        // Back pops the place pane, leaving the chat under it in the details pane.
        assertTrue(details(main) instanceof ChatFragment);
    }

    @Test
    public void anotherUsersProfileFavouritesBlocksFlagsAndSaysHello() {
        String ann = signInAnn(false);
        String bob = addBob();
        MainActivity main = main();
        PagingHeaderListView nearby = (PagingHeaderListView) tagged(main, "NEARBY").getView().findViewById(R.id.pagingList);
        // Nearby rows arrive asynchronously, and row() returns null until Bob's row is laid out.
        waitFor(() -> row(nearby, "Bob J.") != null);
        row(nearby, "Bob J.").performClick();
        waitFor(() -> true);
        View profile = details(main).getView();
        assertEquals("Bob J.", ((TextView) profile.findViewById(R.id.title)).getText().toString());

        // Each menu action is checked against the server's state for Ann rather than against the
        // UI.
        menu(profile, R.id.btnFavorite);
        waitFor(() -> call(ann, "GET", "users/favorites").contains(bob));
        menu(profile, R.id.btnBlock);
        // Block and flag both ask for confirmation, and only the positive button sends the
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> call(ann, "GET", "users/list").contains("\"blocked\":true"));
        menu(profile, R.id.btnFlag);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> call(ann, "GET", "users/list").contains("\"flagged\":true"));

        profile.findViewById(R.id.btnSayHello).performClick();
        waitFor(() -> true);
        // Say hello opens a chat over the profile; Back then returning to ProfileFragment shows
        // the profile stayed on the back stack.
        assertTrue(details(main) instanceof ChatFragment);
        details(main).getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof ProfileFragment);
    }

    @Test
    public void ownProfileIsEditedThroughAboutCountryLanguagesAndInterests() {
        String ann = signInAnn(false);
        // Interests come only from the server here; the local profile learns them when the
        // activity loads.
        server.setInterests(ann, "music");
        // No device fix yet: the screen takes the position and interests the server holds.
        Profile.getInstance(app()).setLatitude("");
        Profile.getInstance(app()).setLongitude("");
        MainActivity main = main();
        // Interests becoming non-null marks the server's profile as having reached the device.
        waitFor(() -> Profile.getInstance(app()).getInterests() != null);
        // Profile keeps coordinates as strings, so the server's LNG is compared in its String
        // form.
        assertEquals(String.valueOf(LNG), Profile.getInstance(app()).getLongitude());
        click(main, R.id.btnSettings);
        // Settings puts the own profile in the details pane, with a "Last seen in" line.
        assertTrue(((TextView) details(main).getView().findViewById(R.id.lastSeen)).getText().toString().startsWith("Last seen in"));
        // btnInvite in the details pane opens the edit screen, the same route editProfile() takes.
        details(main).getView().findViewById(R.id.btnInvite).performClick();
        waitFor(() -> true);
        // This edit view is kept while the subpanes open over it, and its fields are read after
        // each one closes.
        View edit = details(main).getView();

        edit.findViewById(R.id.aboutMe).performClick();
        waitFor(() -> true);
        ((EditText) details(main).getView().findViewById(R.id.txtAboutYou)).setText("Coffee lover");
        details(main).getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);

        edit.findViewById(R.id.btnSelectCountry).performClick();
        waitFor(() -> true);
        pick((ListView) details(main).getView().findViewById(R.id.list), "Germany");
        waitFor(() -> true);

        edit.findViewById(R.id.btnSelectLanguage).performClick();
        waitFor(() -> true);
        pick((ListView) details(main).getView().findViewById(R.id.list), "German");
        details(main).getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);

        edit.findViewById(R.id.btnSelectInterests).performClick();
        waitFor(() -> true);
        chip(details(main).getView(), "Travel").performClick();
        details(main).getView().findViewById(R.id.btnNext).performClick();
        waitFor(() -> true);
        assertEquals("Coffee lover", ((TextView) edit.findViewById(R.id.aboutMe)).getText().toString());
        assertEquals("Germany", ((TextView) edit.findViewById(R.id.btnSelectCountry)).getText().toString());
        assertEquals("German", ((TextView) edit.findViewById(R.id.btnSelectLanguage)).getText().toString());
        // The server's "music" and the picked Travel are shown capitalised and joined with a
        // comma.
        assertEquals("Music, Travel", ((TextView) edit.findViewById(R.id.btnSelectInterests)).getText().toString());

        edit.findViewById(R.id.btnSave).performClick();
        // Save is complete once the local interests hold the lowercase key "travel".
        waitFor(() -> Profile.getInstance(app()).getInterests().contains("travel"));
        String user = call(ann, "GET", "user");
        // The server stores codes, not display names: Germany becomes "de" and German becomes
        // ["de"].
        assertTrue(user, user.contains("\"country\":\"de\"") && user.contains("\"aboutMe\":\"Coffee lover\"") && user.contains("\"languages\":[\"de\"]"));
        assertTrue(user, user.contains("\"music\"") && user.contains("\"travel\""));
        View own = details(main).getView();
        // After saving, the details pane shows the own profile with the new values.
        assertTrue(details(main) instanceof MyProfileFragment);
        assertEquals("Germany", ((TextView) own.findViewById(R.id.country)).getText().toString());
        assertEquals("Coffee lover", ((TextView) own.findViewById(R.id.aboutMe)).getText().toString());
    }

    @Test
    public void settingsPaneOpensItsScreensBesideItAndTheFilterNarrowsNearby() {
        String ann = signInAnn(false);
        String bob = addBob();
        // Cleo sits 0.002 degrees north of lat at the same longitude, so she lists as nearby; her
        // email is made unique with lat.
        String cleo = server.addUser("cleo" + lat + "@liana.local", "secret1", "Cleo", "Kent", "nl", lat + 0.002, LNG);
        server.setInterests(bob, "travel");
        server.setInterests(cleo, "music");
        // As the last start left it: the pane is made before this start's profile arrives.
        Profile.getInstance(app()).setFilterUserByLanguage(false);
        MainActivity main = main();
        click(main, R.id.btnSettings);
        View settings = tagged(main, "SETTINGS").getView();

        settings.findViewById(R.id.switchFilterByLanguage).performClick();
        // The switch starts off, so one tap turns the filter on, both locally and in the user
        // record on the server.
        waitFor(() -> Profile.getInstance(app()).isFilterUserByLanguage());
        assertTrue(call(ann, "GET", "user").contains("\"usingLanguageFilter\":true"));

        settings.findViewById(R.id.btnPrivacy).performClick();
        waitFor(() -> true);
        assertTrue(details(main) instanceof PrivacyFragment);
        details(main).getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);

        settings.findViewById(R.id.btnDeviation).performClick();
        waitFor(() -> true);
        ListView radius = (ListView) details(main).getView().findViewById(R.id.list);
        // Row 3 of the radius list is the one that sets a deviation of 500, as asserted after
        // Back.
        radius.performItemClick(null, 3, 3);
        details(main).getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);
        assertEquals(500, Profile.getInstance(app()).getLocationDeviation());
        // Closing the radius list leaves the own profile in the details pane.
        assertTrue(details(main) instanceof MyProfileFragment);

        settings.findViewById(R.id.btnInvite).performClick();
        waitFor(() -> true);
        View invite = details(main).getView();
        ((ViewGroup) invite.findViewById(R.id.pagerIndicator)).getChildAt(1).performClick();
        waitFor(() -> true);
        ((EditText) invite.findViewById(R.id.inviteEmail)).setText("dirk@example.org");
        invite.findViewById(R.id.btnInvite).performClick();
        waitFor(() -> true);
        // Sending an invite starts an activity with a mailto: URI for the typed address.
        assertEquals("mailto:dirk@example.org", shadowOf(main).getNextStartedActivity().getDataString());

        click(main, R.id.navMap);
        View nearby = tagged(main, "NEARBY").getView();
        PagingHeaderListView list = (PagingHeaderListView) nearby.findViewById(R.id.pagingList);
        // Cleo must show before the filter is applied, so that her disappearing is caused by the
        // filter.
        waitFor(() -> row(list, "Cleo K.") != null);
        nearby.findViewById(R.id.btnFilter).performClick();
        waitFor(() -> true);
        pick((ListView) details(main).getView().findViewById(R.id.list), "Travel");
        details(main).getView().findViewById(R.id.btnDone).performClick();
        // Bob has travel and Cleo has music, so filtering on Travel removes Cleo's row and keeps
        // Bob's.
        waitFor(() -> row(list, "Cleo K.") == null);
        assertTrue(row(list, "Bob J.") != null);
    }

    @Test
    public void emptyFavouritesPaneWhenNoneIsChosenOrTheLastGoes() {
        String ann = signInAnn(false);
        String bob = addBob();
        // The favourite is created on the server before the activity loads its list.
        call(ann, "POST", "users/" + bob + "/favorites");
        MainActivity main = main();
        click(main, R.id.navFavorites);
        // Opening favourites with none chosen fills the details pane with the empty placeholder.
        assertTrue(details(main) instanceof EmptyFavoritesFragment);
        FavoritesFragment favorites = (FavoritesFragment) tagged(main, "FAVORITES");
        ListView list = (ListView) favorites.getView().findViewById(R.id.list);
        // One favourite gives an adapter count of 2, and the click at position 1 opens its chat.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        waitFor(() -> true);
        assertTrue(details(main) instanceof ChatFragment);

        // The anonymous item supplies the position that a long-press would normally attach; item
        // id 100 removes the favourite, as the empty list asserted below shows.
        favorites.onContextItemSelected(new RoboMenuItem(100) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
            }
        });
        // Removing the last favourite replaces the open chat with the empty placeholder.
        waitFor(() -> details(main) instanceof EmptyFavoritesFragment);
        assertEquals("[]", call(ann, "GET", "users/favorites"));
    }

    @Test
    public void ownProfileMapShowsTheStoredPlace() {
        signInAnn(false);
        MainActivity main = main();
        click(main, R.id.btnSettings);
        // The own profile's map lives in the details fragment's child manager under R.id.map.
        SupportMapFragment map = (SupportMapFragment) details(main).getChildFragmentManager().findFragmentById(R.id.map);
        LatLngBounds shown = map.getMap().getProjection().getVisibleRegion().latLngBounds;
        assertEquals(lat, (shown.southwest.latitude + shown.northeast.latitude) / 2, 1e-4);
    }

    @Test
    public void languagePickerKeepsTicksUnderAFilterAndNoneGoesWhenALanguageIsPicked() {
        String ann = signInAnn(false);
        // Afrikaans is already saved on the server, so it opens ticked.
        server.setLanguages(ann, "af");
        MainActivity main = main();
        View edit = editProfile(main);
        edit.findViewById(R.id.btnSelectLanguage).performClick();
        waitFor(() -> true);
        View picker = details(main).getView();
        ((EditText) picker.findViewById(R.id.search_users)).setText("fr");
        ListView list = (ListView) picker.findViewById(R.id.list);
        // Even under the "fr" search, the ticked Afrikaans stays at row 0.
        assertEquals("Afrikaans", list.getAdapter().getItem(0));
        pick(list, "French");
        // Picking French under the search must not untick Afrikaans.
        assertTrue(list.isItemChecked(0));
        picker.findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);
        assertEquals("Afrikaans, French", ((TextView) edit.findViewById(R.id.btnSelectLanguage)).getText().toString());

        // A picker opened on None ("00"): a language picked there is the whole result.
        Bundle none = new Bundle();
        none.putString("SELECTED_LANGUAGES", "00");
        View languages = show(main, new LanguageFragment(), none, "language");
        pick((ListView) languages.findViewById(R.id.list), "German");
        languages.findViewById(R.id.btnBack).performClick();
        waitFor(() -> true);
        // The German picked from None replaces the earlier "Afrikaans, French" entirely.
        assertEquals("German", ((TextView) edit.findViewById(R.id.btnSelectLanguage)).getText().toString());
    }

    @Test
    public void aboutTextClearedOrSpacedIsKeptTrimmedOnTheDeviceAsOnTheServer() {
        String ann = signInAnn(false);
        server.setAboutMe(ann, "Old text");
        // Device and server start from the same text, so each change below shows on both.
        Profile.getInstance(app()).setAboutMe("Old text");
        MainActivity main = main();
        View edit = editProfile(main);
        edit.findViewById(R.id.aboutMe).performClick();
        waitFor(() -> true);
        ((EditText) details(main).getView().findViewById(R.id.txtAboutYou)).setText("");
        details(main).getView().findViewById(R.id.btnBack).performClick();
        // Clearing the text saves an empty string rather than skipping the save.
        waitFor(() -> call(ann, "GET", "user").contains("\"aboutMe\":\"\""));
        assertEquals("", Profile.getInstance(app()).getAboutMe());
        assertEquals("", ((TextView) edit.findViewById(R.id.aboutMe)).getText().toString());

        edit.findViewById(R.id.aboutMe).performClick();
        waitFor(() -> true);
        ((EditText) details(main).getView().findViewById(R.id.txtAboutYou)).setText("  Coffee lover ");
        details(main).getView().findViewById(R.id.btnBack).performClick();
        // Leading and trailing spaces are stripped before saving, both on the server and on the
        // device.
        waitFor(() -> call(ann, "GET", "user").contains("\"aboutMe\":\"Coffee lover\""));
        assertEquals("Coffee lover", Profile.getInstance(app()).getAboutMe());
    }

    @Test
    public void savesThatFailOfflineAreShown() {
        signInAnn(false);
        MainActivity main = main();
        View edit = editProfile(main);
        // Port 1 on loopback refuses connections, so every request made after this line fails.
        LianaApp.apiClient = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(ApiClient.class);

        edit.findViewById(R.id.aboutMe).performClick();
        waitFor(() -> true);
        ((EditText) details(main).getView().findViewById(R.id.txtAboutYou)).setText("Coffee lover");
        details(main).getView().findViewById(R.id.btnBack).performClick();
        // The toast counts add up through the test: each failing save adds exactly one.
        assertToasts(1);
        edit.findViewById(R.id.btnSave).performClick();
        assertToasts(2);

        Bundle third = new Bundle();
        // The "third" argument opens InterestsFragment in the mode tested here; the next step uses
        // the argument-free mode, and a failing save in either mode is shown.
        third.putString("third", "true");
        View interests = show(main, new InterestsFragment(), third, "interests");
        chip(interests, "Travel").performClick();
        interests.findViewById(R.id.btnNext).performClick();
        assertToasts(3);
        // Next with no chip picked still sends a request, which fails like the others.
        show(main, new InterestsFragment(), new Bundle(), "interests").findViewById(R.id.btnNext).performClick();
        assertToasts(4);
    }

    /** Adds the pane over the details pane, as the screens that open it do; returns its view. */
    private static View show(MainActivity main, Fragment pane, Bundle arguments, String name) {
        pane.setArguments(arguments);
        // Adding to the back stack under the given name is what lets the pane's Back button pop
        // it.
        main.getSupportFragmentManager().beginTransaction().add(R.id.detailsFrame, pane, name).addToBackStack(name).commit();
        waitFor(() -> true);
        return pane.getView();
    }

    /** Waits for the count-th toast, which says the request could not reach the server. */
    private static void assertToasts(int count) {
        // The test waits for the exact total, so one toast too many or too few would leave it
        // waiting.
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(app().getString(R.string.network_down_title), ShadowToast.getTextOfLatestToast());
    }

    /** Settings, then the edit screen; returns its view. */
    private static View editProfile(MainActivity main) {
        click(main, R.id.btnSettings);
        details(main).getView().findViewById(R.id.btnInvite).performClick();
        waitFor(() -> true);
        return details(main).getView();
    }

    /** Opens the profile's options menu and picks one of its buttons. */
    private static void menu(View profile, int button) {
        profile.findViewById(R.id.btn_open_menu).performClick();
        // The popup opened by btn_open_menu is taken from Robolectric's record of the latest popup
        // window.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        waitFor(() -> true);
    }

    /** The nearby row showing this name, or null. */
    private static View row(PagingHeaderListView list, String name) {
        for (int i = 0; i < list.getListChildCount(); i++) {
            // Each child is a sticky-header WrapperView, and getItem() unwraps the row itself;
            // only laid-out children are scanned.
            View item = ((WrapperView) list.getListChildAt(i)).getItem();
            if (name.equals(((TextView) item.findViewById(R.id.name)).getText().toString())) return item;
        }
        return null;
    }

    /** Taps the row showing this text. */
    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by equals with the text, so the adapter must hold the shown
            // strings themselves.
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // No matching row fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }
}
