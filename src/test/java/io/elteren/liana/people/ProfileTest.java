/*
 * Covers another user's profile screen, opened from the first row of the nearby list.
 * openFirstNearby waits until the list, the favourites and the interests are loaded, clicks the
 * row and builds ProfileActivity from the intent it started. menu, item and confirm drive the
 * popup menu and its confirmation dialogs, while says asks the server, as the first added user,
 * whether a response contains some text. Each change made through the menu is checked on the
 * screen, on the server and in Profile, and the block and flag flags are checked again in the
 * result handed back to the list.
 */
package io.elteren.liana.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;

import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.activities.ProfileActivity;
import io.elteren.liana.adapters.NearbyAdapter;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.views.PagingHeaderListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends PeopleAppTest {

    /** Opens the first row of the nearby list, once the favourites and interests are stored. */
    private static ProfileActivity openFirstNearby(MainActivity main, ShadowActivity.IntentForResult[] opened) {
        // The list is read from the nearby page of the given MainActivity; the caller must have
        // built it already.
        PagingHeaderListView list = (PagingHeaderListView) page(main, NearbyListFragment.class).getView().findViewById(R.id.pagingList);
        Profile profile = Profile.getInstance(app());
        // The favourites and interests are loaded separately from the rows; the menu's favourite
        // label and the interests view use them.
        await(() -> list.getListChildAt(0) != null && profile.getFavorites() != null && profile.getInterestsList() != null);
        ((WrapperView) list.getListChildAt(0)).getItem().performClick();
        // opened carries the started request back to the caller, who needs its intent to deliver
        // the profile's result to the list.
        opened[0] = shadowOf(main).getNextStartedActivityForResult();
        // The plain started-activity queue's next entry is taken off too, so later
        // getNextStartedActivity calls see only newer starts.
        shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch the started activity itself, so the test builds it from the
        // same intent.
        return Robolectric.buildActivity(ProfileActivity.class, opened[0].intent).setup().get();
    }

    private static PopupWindow menu(ProfileActivity profile) {
        click(profile.findViewById(R.id.btn_open_menu));
        // The popup shown by the menu button is fetched as the application's latest PopupWindow.
        return shadowOf(app()).getLatestPopupWindow();
    }

    private static Button item(PopupWindow menu, int id) {
        // Menu items are found by id inside the popup's content view and must be Buttons.
        return (Button) menu.getContentView().findViewById(id);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean says(String path, String text) {
        try {
            // added.get(0) is the signed-in user, because each test calls signInAnn before adding
            // others.
            return call(added.get(0), "GET", path, null).contains(text);
        } catch (Exception e) {
            // Checked exceptions are wrapped so says can be used inside assertTrue and lambdas.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void profileShowsTheUserAndItsMenuFavouritesBlocksAndFlags() throws Exception {
        signInAnn("ann7@people.test", false);
        String bob = user("Bob", "Jones", "de", LAT + 0.0018, LNG);
        server.setInterests(bob, "music");
        call(bob, "PUT", "user", "{\"aboutMe\":\"Coffee lover\"}");
        MainActivity main = main();
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        ProfileActivity profile = openFirstNearby(main, opened);

        // The screen shows the shortened name, the country from code "de", the flag and the
        // aboutMe text set through the API.
        assertEquals("Bob J.", ((TextView) profile.findViewById(R.id.title)).getText().toString());
        assertEquals("Germany", ((TextView) profile.findViewById(R.id.country)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.flag).getVisibility());
        assertEquals("Coffee lover", ((TextView) profile.findViewById(R.id.aboutMe)).getText().toString());
        // The place comes from the device's geocoder, which has none here; the line stays for a known position.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lastSeen).getVisibility());
        View interests = profile.findViewById(R.id.interests);
        // The interests view fills in later, so the test waits until an item_name view exists.
        await(() -> interests.findViewById(R.id.item_name) != null);
        assertEquals("Music", ((TextView) interests.findViewById(R.id.item_name)).getText().toString());
        // The profile's map is centred on Bob's position, 0.0018° north of the user.
        assertCentredOn(((MapFragment) profile.getFragmentManager().findFragmentById(R.id.map)).getMap().getProjection(), LAT + 0.0018, LNG);

        PopupWindow menu = menu(profile);
        assertEquals("Add to favourites", item(menu, R.id.btnFavorite).getText().toString());
        item(menu, R.id.btnFavorite).performClick();
        // The toast arrives after the server call, so the test waits on its text.
        await(() -> "Bob J. Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(says("users/favorites", bob));
        // The favourite is stored locally too, as the first entry of Profile's favourites.
        assertEquals(bob, Profile.getInstance(app()).getFavorites().get(0).getId());

        menu = menu(profile);
        // The same menu item now offers removal, since the label follows the favourite state.
        assertEquals("Remove from favourites", item(menu, R.id.btnFavorite).getText().toString());
        item(menu, R.id.btnBlock).performClick();
        confirm();
        // Only after the dialog's positive button does the request run; the private block field
        // turns true once it has completed.
        await(() -> (Boolean) field(profile, "block"));
        // The server's nearby list reports the block for this user.
        assertTrue(says("users/list?type=nearby", "\"blocked\":true"));
        menu = menu(profile);
        assertEquals("Unblock", item(menu, R.id.btnBlock).getText().toString());
        item(menu, R.id.btnFlag).performClick();
        confirm();
        await(() -> (Boolean) field(profile, "mFlag"));
        assertTrue(says("users/list?type=nearby", "\"flagged\":true"));
        // Once the user is flagged, the flag item is hidden and not relabelled.
        assertEquals(View.GONE, item(menu(profile), R.id.btnFlag).getVisibility());

        click(profile.findViewById(R.id.btnSayHello));
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals("io.elteren.liana.activities.ChatActivity", chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("user_id"));
        // "Say hello" starts the chat screen with the user's id and shortened name.
        assertEquals("Bob J.", chat.getStringExtra("display_name"));

        // Back hands block and flag to the list row it came from.
        click(profile.findViewById(R.id.btnBack));
        assertTrue(profile.isFinishing());
        // RESULT_OK and the result intent hold the block and flag state, which the list applies to
        // its row.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult(opened[0].intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        PagingHeaderListView list = (PagingHeaderListView) page(main, NearbyListFragment.class).getView().findViewById(R.id.pagingList);
        // Row 0 is the profile's user, the only one added besides the signed-in user.
        UsersList row = ((NearbyAdapter) list.getAdapter()).getItem(0);
        assertTrue(row.isBlocked());
        assertTrue(row.isFlagged());
    }

    @Test
    public void blockedFavouriteIsUnblockedAndRemoved() throws Exception {
        String ann = signInAnn("ann8@people.test", false);
        String bob = user("Bob", "Jones", "de", LAT + 0.0018, LNG);
        // Both the block and the favourite are made through the API before the app starts, so the
        // screen must read them from the server.
        call(ann, "POST", "user/block/" + bob, "");
        call(ann, "POST", "users/" + bob + "/favorites", "");
        MainActivity main = main();
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        ProfileActivity profile = openFirstNearby(main, opened);
        // The row sends the block state in the profile intent's "block" extra.
        assertTrue(opened[0].intent.getBooleanExtra("block", false));

        PopupWindow menu = menu(profile);
        assertEquals("Remove from favourites", item(menu, R.id.btnFavorite).getText().toString());
        item(menu, R.id.btnFavorite).performClick();
        await(() -> "Bob J. Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(says("users/favorites", bob));
        // Removing the last favourite leaves the local favourites list empty, not null.
        assertTrue(Profile.getInstance(app()).getFavorites().isEmpty());

        menu = menu(profile);
        assertEquals("Add to favourites", item(menu, R.id.btnFavorite).getText().toString());
        assertEquals("Unblock", item(menu, R.id.btnBlock).getText().toString());
        // Choosing the negative button on the first unblock dialog cancels it, and the menu is
        // then opened afresh to try again.
        item(menu, R.id.btnBlock).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        item(menu = menu(profile), R.id.btnBlock).performClick();
        confirm();
        // The block field is false only after the confirmed unblock has been answered.
        await(() -> !(Boolean) field(profile, "block"));
        assertTrue(says("users/list?type=nearby", "\"blocked\":false"));
        assertEquals("Block", item(menu(profile), R.id.btnBlock).getText().toString());
        click(profile.findViewById(R.id.btnBack));
        // The default true means a missing "block" extra would fail, so the extra has to be
        // present and false.
        assertFalse(shadowOf(profile).getResultIntent().getBooleanExtra("block", true));
    }

    @Test
    public void systemBackHandsTheBlockBackToo() throws Exception {
        signInAnn("ann9@people.test", false);
        user("Bob", "Jones", "de", LAT + 0.0018, LNG);
        ProfileActivity profile = openFirstNearby(main(), new ShadowActivity.IntentForResult[1]);
        item(menu(profile), R.id.btnBlock).performClick();
        confirm();
        await(() -> (Boolean) field(profile, "block"));

        // The system back key must hand back the same result as the on-screen back button.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra("block", false));
    }
}
