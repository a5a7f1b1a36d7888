/*
 * Tests the favourites page of the main screen, with favourites added on the server before the
 * screen opens. The first test checks sorting, search filtering, opening a chat from a row and
 * removing a favourite through the row's context menu, and that the page, the server and the
 * stored Profile all agree afterwards. The second test posts favourite changes while the first
 * load is held back, and checks that the loaded list still shows the server's favourites. names()
 * reads the adapter rows after the header into one string for compact assertions.
 */
package io.elteren.liana.people;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.beans.FavoritesEvent;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.fragments.FavoritesFragment;
import io.elteren.liana.service.BusProvider;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends PeopleAppTest {

    /** The names in the list, below its quick return header row. */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // Starts at 1 to skip the header row. Each name is followed by ';', so an empty list gives
        // "".
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.append(((UsersList) list.getAdapter().getItem(i)).getDisplayName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void favouritesAreSortedFilteredRemovedAndOpenTheChat() throws Exception {
        String ann = signInAnn("ann9@people.test", false);
        String zoe = user("Zoe", "Zed", "nl", LAT + 0.01, LNG);
        String bob = user("Bob", "Jones", "de", LAT + 0.02, LNG);
        String adam = user("adam", "Ash", "gb", LAT + 0.03, LNG);
        for (String id : new String[]{zoe, bob, adam}) call(ann, "POST", "users/" + id + "/favorites", "");

        MainActivity main = main();
        main.findViewById(R.id.navFavorites).performClick();
        ListView list = (ListView) page(main, FavoritesFragment.class).getView().findViewById(R.id.list);
        // Four items are the header plus three favourites. More than three children waits until
        // the rows are laid out, so getChildAt can reach them.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4 && list.getChildCount() > 3);
        // The order is case-sensitive: uppercase "B" and "Z" sort before lowercase "a", so "adam
        // A." comes last.
        assertEquals("Bob J.;Zoe Z.;adam A.;", names(list));
        // The profile's stored favourites follow the same order as the list.
        assertEquals(bob, Profile.getInstance(app()).getFavorites().get(0).getId());

        EditText search = (EditText) page(main, FavoritesFragment.class).getView().findViewById(R.id.search_users);
        search.setText("O");
        // The filter ignores case: "O" matches the "o" in "Bob J." and "Zoe Z." but nothing in
        // "adam A.".
        assertEquals("Bob J.;Zoe Z.;", names(list));
        search.setText("");
        // Clearing the search rebuilds the rows, so the test waits for them again before clicking.
        await(() -> list.getChildCount() > 3);

        // Child 1 is Bob, the first row under the header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("io.elteren.liana.activities.ChatActivity", chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("user_id"));
        assertEquals("Bob J.", chat.getStringExtra("display_name"));

        // The header row above the list has no menu.
        assertFalse(list.showContextMenuForChild(list.getChildAt(0)));
        // Long press on Zoe's row, then "Remove" in its context menu.
        assertTrue(list.showContextMenuForChild(list.getChildAt(2)));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        // Three items: the header plus Bob and adam.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Bob J.;adam A.;", names(list));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Zoe Z."));
        // Removal reaches the server as well as the screen and the stored profile.
        assertFalse(call(ann, "GET", "users/favorites", null).contains(zoe));
        assertEquals(2, Profile.getInstance(app()).getFavorites().size());
    }

    @Test
    public void aChangeOfFavouritesBeforeTheFirstLoadWaitsForIt() throws Exception {
        String ann = signInAnn("ann14@people.test", false);
        String bob = user("Bob", "Jones", "de", LAT + 0.01, LNG);
        call(ann, "POST", "users/" + bob + "/favorites", "");

        MainActivity main;
        synchronized (server) { // holds the first load back
            main = main();
            BusProvider.getInstance().post(new FavoritesEvent(true));
            Profile.getInstance(app()).setFavorites(new ArrayList<UsersList>());
            BusProvider.getInstance().post(new FavoritesEvent(true));
        }
        main.findViewById(R.id.navFavorites).performClick();
        ListView list = (ListView) page(main, FavoritesFragment.class).getView().findViewById(R.id.list);
        // Two items mean the header plus Bob. Emptying the profile's favourites before the load
        // did not leave the page empty.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Bob J.;", names(list));
    }
}
