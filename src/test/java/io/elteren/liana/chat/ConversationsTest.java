/*
 * Exercises the conversations page of the phone's MainActivity and of the tablet MainActivity
 * against the local server. The tests cover the stored conversation shown first, the server's list
 * with names, last messages and last-seen places, the search filter, deletion from the context
 * menu even after the screen has gone, and opening a chat. PlacesGeocoder takes the place of the
 * platform Geocoder for the whole class, so a place name depends only on latitude. Rows are built
 * through the adapter with ChatAppTest's conversationRow and conversationText, and index 0 is the
 * header row.
 */
package io.elteren.liana.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.tablet.ChatFragment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ConversationsTest.PlacesGeocoder.class)
public class ConversationsTest extends ChatAppTest {

    /** The platform geocoder: Amsterdam north of 52.2, else Utrecht. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app look up last-seen places at all.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.getDefault());
            // Bob at 52.38 gives Amsterdam, and Cid at 52.09 gives Utrecht.
            address.setLocality(lat > 52.2 ? "Amsterdam" : "Utrecht");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void conversationsShowStoredThenServerListFilterDeleteAndOpenChat() throws Exception {
        String ann = signInAnn("ann@conv.test");
        String bob = server.addUser("bob@conv.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        String cid = server.addUser("cid@conv.test", "secret1", "Cid", "Mol", "nl", 52.09, 5.12);
        server.sendMessage(bob, ann, "Hi Ann");
        // Only Bob's first message goes into the local store, so the store knows one conversation.
        DatabaseUtils.getInstance().saveMessage(fetched(ann, bob, null).get(0));
        server.sendMessage(cid, ann, "Hello from Utrecht");
        // Ann's reply becomes the newest message with Bob, replacing Hi Ann as his row's last
        // message.
        server.sendMessage(ann, bob, "Hi Bob");

        MainActivity main;
        ListView list;
        synchronized (server) { // holds the server's answers back: the stored conversation shows at once
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.navMessages).performClick();
            list = (ListView) messagesPage(main).findViewById(android.R.id.list);
            // The count of 2 is the header plus the one stored conversation.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Hi Ann", conversationText(list, 1, R.id.message));
        }
        View page = messagesPage(main);

        // The count of 3 is the header, Bob and Cid, and the wait lasts until Cid's row shows the
        // place from the geocoder.
        waitFor(() -> list.getAdapter().getCount() == 3 && conversationText(list, 2, R.id.lastSeen).endsWith("Seen Utrecht"));
        assertEquals("Bob J.", conversationText(list, 1, R.id.name));
        assertEquals("Hi Bob", conversationText(list, 1, R.id.message));
        assertTrue(conversationText(list, 1, R.id.lastSeen).endsWith("Seen Amsterdam"));
        assertEquals("Cid M.", conversationText(list, 2, R.id.name));
        assertEquals(View.VISIBLE, conversationRow(list, 2).findViewById(R.id.readFlag).getVisibility());

        ((EditText) page.findViewById(R.id.search_users)).setText("ci");
        // Only Cid matches ci, which leaves the header and his row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cid M.", conversationText(list, 1, R.id.name));
        page.findViewById(R.id.ClearButton).performClick();
        assertEquals(3, list.getAdapter().getCount());

        // Idling lets the list lay out its children before they are used below.
        shadowOf(main.getMainLooper()).idle();
        assertFalse(list.showContextMenuForChild(list.getChildAt(0))); // the header row above the list
        // Child 2 is Cid's row, and the first menu item deletes the conversation.
        list.showContextMenuForChild(list.getChildAt(2));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Ann's message list on the server no longer holds Cid's message.
        assertFalse(call(ann, "GET", "messages").contains("Hello from Utrecht"));
        assertEquals(0, DatabaseUtils.getInstance().getMessagesForUser(cid).size());

        // Child 1 is Bob's row, which remains after Cid's deletion.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("user_id"));
        // The chat intent carries Bob's position, 52.38, from the server's list.
        assertEquals(52.38, chat.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void aDeletionAnsweredAfterTheScreenIsLeftStillEmptiesTheStore() throws Exception {
        String ann = signInAnn("ann2@conv.test");
        String bob = server.addUser("bob2@conv.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        server.sendMessage(bob, ann, "Hi Ann");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.navMessages).performClick();
        ListView list = (ListView) messagesPage(controller.get()).findViewById(android.R.id.list);
        // Two children are the header and Bob's row, and the store must already hold his message
        // before deletion starts.
        waitFor(() -> list.getChildCount() == 2 && !DatabaseUtils.getInstance().getMessagesForUser(bob).isEmpty());

        synchronized (server) { // holds the answer back until the screen is gone
            list.showContextMenuForChild(list.getChildAt(1));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // The activity is torn down while the server still holds back the deletion's answer.
            controller.pause().stop().destroy();
        }
        // The store is emptied even though the answer arrives after the screen is destroyed.
        waitFor(() -> DatabaseUtils.getInstance().getMessagesForUser(bob).isEmpty());
        assertFalse(call(ann, "GET", "messages").contains("Hi Ann"));
    }

    /** On a tablet, the chat with a partner who never shared a position opens in the details pane. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void onATabletAChatWithoutThePartnersPositionOpens() throws Exception {
        String ann = signInAnn("ann3@conv.test");
        // Dee is created through the API with no coordinates; the new id is read from the JSON
        // answer.
        String dee = new Gson().fromJson(call(ann, "POST", "user", "email=dee@conv.test&password=secret1&firstName=Dee&lastName=Vos"), JsonObject.class).get("id").getAsString();
        server.sendMessage(dee, ann, "Hi from nowhere");
        io.elteren.liana.tablet.MainActivity main = Robolectric.buildActivity(io.elteren.liana.tablet.MainActivity.class).setup().get();
        main.findViewById(R.id.navMessages).performClick();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("MESSAGES").getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Position 1 is Dee's row, clicked without a view.
        list.performItemClick(null, 1, 1);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.detailsFrame) instanceof ChatFragment);
        // A latitude of 0 is read both when the argument is 0 and when it is missing, since
        // getDouble falls back to 0.
        assertEquals(0, main.getSupportFragmentManager().findFragmentById(R.id.detailsFrame).getArguments().getDouble("latitude"), 0);
    }
}
