/*
 * Exercises ChatActivity against the local server, with Ann signed in and Bob talking through the
 * server's API. The tests cover stored messages shown before fetched history, paging back, sending
 * with or without location, delivery and read ticks that arrive through LongpollService, deletion,
 * the send sound, and a failed send. Rows are read through row, which scrolls to a position and
 * forces a measure and layout so the ListView creates that child; text reads a view in it, and
 * message reads the adapter's item. Tests that need receipts call startLongpoll after the first
 * load, and ChatAppTest destroys those services after each test.
 */
package io.elteren.liana.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.activities.ChatLocationActivity;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.service.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import retrofit.RestAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ChatAppTest {

    @Test
    public void chatShowsStoredThenHistoryPagesBackAndSendsWithLocationShownOnMap() throws Exception {
        String ann = signInAnn("ann@chat.test");
        String bob = server.addUser("bob@chat.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        // Seventeen messages from Bob, numbered 1 to 17, so history spans more than one page.
        for (int i = 1; i <= 17; i++) server.sendMessage(bob, ann, "bob " + i);
        // The first page holds the newest 15 messages, bob 3 to bob 17, so index 14 is bob 17, the
        // one saved to the local store.
        DatabaseUtils.getInstance().saveMessage(fetched(ann, bob, null).get(14));

        ChatActivity chat;
        ListView list;
        synchronized (server) { // holds the server's answers back: the stored message shows at once
            chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob, "Bob J.")).setup().get();
            list = chat.getListView();
            // With the server blocked, the list can only hold what the store had: the single saved
            // message.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("bob 17", text(list, 0, R.id.messageFrom));
        }
        assertEquals("Bob J.", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        // The first page then replaces it: 15 rows, starting at bob 3.
        waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals("bob 3", text(list, 0, R.id.messageFrom));
        // Scrolling to the top row asks for the older page, which brings the two remaining
        // messages, bob 1 and bob 2.
        list.setSelection(0);
        waitFor(() -> list.getAdapter().getCount() == 17);
        assertEquals("bob 1", text(list, 0, R.id.messageFrom));
        assertEquals("bob 17", text(list, 16, R.id.messageFrom));

        ((EditText) chat.findViewById(R.id.newMsg)).setText("At the station");
        chat.findViewById(R.id.btnSend).performClick();
        // Position 17 is the new 18th row, and a server id on its message shows the send was
        // confirmed.
        waitFor(() -> message(list, 17).get_id() != null);
        assertTrue(text(list, 17, R.id.deliveryStatus).startsWith("Sent "));
        // The send sound is matched by its raw resource, recorded by the media-info provider
        // ChatAppTest installs.
        assertTrue(sounds.contains(sound(R.raw.liana_chat_02)));
        List<Message> bobs = fetched(bob, ann, null);
        Message sent = bobs.get(bobs.size() - 1);
        assertEquals("At the station", sent.getText());
        // The coordinate is Ann's own signed-in latitude, not the 52.38 of Bob's position passed
        // in the chat intent.
        assertEquals("52.3702", sent.getCoordinate().getLat());

        // Tapping one's own bubble opens ChatLocationActivity for the position sent with that
        // message.
        row(list, 17).findViewById(R.id.rightBubble).performClick();
        Intent place = shadowOf(chat).getNextStartedActivity();
        ChatLocationActivity map = Robolectric.buildActivity(ChatLocationActivity.class, place).setup().get();
        assertEquals("Me", ((TextView) map.findViewById(R.id.title)).getText().toString());
        LatLngBounds shown = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapContainer))
                .getMap().getProjection().getVisibleRegion().latLngBounds;
        // The centre of the visible bounds, the mean of their corners, must lie within 1e-4
        // degrees of the position Ann sent.
        assertEquals(52.3702, (shown.southwest.latitude + shown.northeast.latitude) / 2, 1e-4);
        assertEquals(4.8952, (shown.southwest.longitude + shown.northeast.longitude) / 2, 1e-4);
    }

    @Test
    public void locationToggleOffSendsPlainMessageAndEmptyMessageIsNotSent() throws Exception {
        String ann = signInAnn("ann2@chat.test");
        String bob = server.addUser("bob2@chat.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        server.sendMessage(bob, ann, "Where are you?");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob, "Bob J.")).setup().get();
        ListView list = chat.getListView();
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The location button switches sharing off for this partner only; the setting is kept in
        // Profile, keyed by partner id.
        chat.findViewById(R.id.btnLocation).performClick();
        shadowOf(chat.getMainLooper()).idle();
        assertFalse(Profile.getInstance(chat).getChatLocationStatuses().get(bob));
        EditText text = chat.findViewById(R.id.newMsg);
        text.setText("   ");
        // Text of only spaces is not sent: the list keeps its one row.
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(chat.getMainLooper()).idle();
        text.setText("Not telling");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2 && message(list, 1).get_id() != null);
        // Without location, the row hides the pin beside the message.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.pin_my).getVisibility());
        List<Message> bobs = fetched(bob, ann, null);
        assertEquals(2, bobs.size());
        assertEquals("Not telling", bobs.get(1).getText());
        // The server stored the message with no coordinate at all.
        assertNull(bobs.get(1).getCoordinate());
    }

    @Test
    public void deliveredAndReadTicksFollowTheOtherUserAndOwnMessageCanBeDeleted() throws Exception {
        String ann = signInAnn("ann3@chat.test");
        String bob = server.addUser("bob3@chat.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        server.sendMessage(bob, ann, "Hi");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob, "Bob J.")).setup().get();
        ListView list = chat.getListView();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Status changes reach the open chat through the long-poll, so it starts only after the
        // first load.
        startLongpoll();

        ((EditText) chat.findViewById(R.id.newMsg)).setText("Ping");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2 && message(list, 1).get_id() != null);
        String id = message(list, 1).get_id();
        // Bob merely fetching the conversation is enough to turn the tick to Delivered.
        fetched(bob, ann, null);
        waitFor(() -> text(list, 1, R.id.deliveryStatus).startsWith("Delivered"));
        // Bob's receipt for this message id then turns the tick to Read.
        call(bob, "PUT", "messages/deliveryStatus/" + id);
        waitFor(() -> text(list, 1, R.id.deliveryStatus).startsWith("Read"));

        // A long press on one's own bubble asks for confirmation before the message is deleted.
        row(list, 1).findViewById(R.id.rightBubble).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The message is gone both on the server and in the local store, leaving Bob's Hi.
        assertEquals(1, fetched(ann, bob, null).size());
        assertEquals(1, DatabaseUtils.getInstance().getMessagesForUser(bob).size());
    }

    @Test
    public void receiptsMarkOnlyTheMessagesTheyName() throws Exception {
        String ann = signInAnn("ann4@chat.test");
        String bob = server.addUser("bob4@chat.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        String first = server.sendMessage(ann, bob, "One");
        server.sendMessage(ann, bob, "Two");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob, "Bob J.")).setup().get();
        ListView list = chat.getListView();
        waitFor(() -> list.getAdapter().getCount() == 2);
        startLongpoll();

        // The receipt names only the first message, so the second must keep its Sent state.
        call(bob, "PUT", "messages/deliveryStatus/" + first); // delivers and reads "One" only
        waitFor(() -> text(list, 0, R.id.deliveryStatus).startsWith("Read"));
        assertTrue(text(list, 1, R.id.deliveryStatus).startsWith("Sent "));
        // Index 1 is Two, the later message in the store.
        Message two = DatabaseUtils.getInstance().getMessagesForUser(bob).get(1);
        assertFalse(two.isDelivered() || two.isRead());
    }

    @Test
    public void sendingKeepsTheNextTextAndReleasesItsSound() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates from here on is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String ann = signInAnn("ann5@chat.test");
        String bob = server.addUser("bob5@chat.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        server.sendMessage(bob, ann, "Hi");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob, "Bob J.")).setup().get();
        ListView list = chat.getListView();
        waitFor(() -> list.getAdapter().getCount() == 1);

        EditText text = chat.findViewById(R.id.newMsg);
        text.setText("Hello");
        chat.findViewById(R.id.btnSend).performClick();
        // This text is typed while the send is still in flight; the answer must not clear it.
        text.setText("How are"); // typed before the server answers
        waitFor(() -> list.getAdapter().getCount() == 2 && message(list, 1).get_id() != null);
        assertEquals("How are", text.getText().toString());
        // Only one sound player was made for the single send.
        assertEquals(1, players.size());
        // END is the state a released player reaches, so the send sound does not keep its player.
        waitFor(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void aFailedSendIsShown() throws Exception {
        signInAnn("ann6@chat.test");
        String bob = server.addUser("bob6@chat.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob, "Bob J.")).setup().get();
        // The static client is replaced after the activity is built, so the first load used the
        // real server and only the send goes to port 1, where connecting fails.
        LianaApp.apiClient = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(ApiClient.class);
        ((EditText) chat.findViewById(R.id.newMsg)).setText("Hello");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> chat.getString(R.string.chat_not_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Message message(ListView list, int position) {
        return (Message) list.getAdapter().getItem(position);
    }

    /** The row as the list shows it. */
    private static View row(ListView list, int position) {
        // Scrolling first makes sure the ListView has a child for the position.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Children are indexed from the first visible row, so the position is shifted by it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
