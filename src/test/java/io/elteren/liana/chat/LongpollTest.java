/*
 * Robolectric tests check LongpollService against the test server. The first test checks that a
 * message arriving during a long poll reaches the conversation list, the unread badge and an open
 * chat, and that reading it in the chat clears its unread state. The second checks that polling
 * pauses while the chat screen is stopped and resumes when it is back in front. The first test
 * hands over from the main screen to the chat screen by pausing the main screen and destroying its
 * poll before the chat screen starts a poll of its own.
 */
package io.elteren.liana.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.R;
import io.elteren.liana.activities.ChatActivity;
import io.elteren.liana.activities.MainActivity;
import io.elteren.liana.service.LongpollService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LongpollTest extends ChatAppTest {

    @Test
    public void longpollBringsMessagesToListBadgeAndOpenChatWhichMarksThemRead() throws Exception {
        String ann = signInAnn("ann@poll.test");
        String bob = server.addUser("bob@poll.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        server.sendMessage(ann, bob, "Hi Bob");
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.findViewById(R.id.navMessages).performClick();
        ListView conversations = (ListView) messagesPage(main).findViewById(android.R.id.list);
        // A count of 2 means one row before Bob's conversation plus the conversation itself, which
        // is why index 1 is used for Bob's row below.
        waitFor(() -> conversations.getAdapter().getCount() == 2);
        // The poll starts only after the list has loaded, so the next message can reach the screen
        // only through the poll.
        ServiceController<LongpollService> longpoll = startLongpoll();

        server.sendMessage(bob, ann, "Are you there?");
        TextView badge = (TextView) main.findViewById(R.id.badge);
        // Waiting on both the badge and the row text avoids asserting while only one of them has
        // been updated.
        waitFor(() -> "1".equals(badge.getText().toString()) && "Are you there?".equals(conversationText(conversations, 1, R.id.message)));
        assertEquals(1, badge());
        // The read flag is visible while the newest message in the row is unread.
        assertEquals(View.VISIBLE, conversationRow(conversations, 1).findViewById(R.id.readFlag).getVisibility());
        assertTrue(sounds.contains(sound(R.raw.liana_alert_android)));

        // Robolectric records started activities instead of launching them, so the intent is taken
        // and the chat screen is built from it by hand.
        conversations.performItemClick(conversationRow(conversations, 1), 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        mainScreen.pause();
        // Destroying the first poll leaves the chat's own poll as the only path for the next
        // message.
        longpoll.destroy();
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ListView chat = chatScreen.get().getListView();
        // The two rows are "Hi Bob" and "Are you there?".
        waitFor(() -> chat.getAdapter().getCount() == 2);
        startLongpoll();

        // Emptied so that the assertion below sees only the sound played while the chat is open.
        sounds.clear();
        server.sendMessage(bob, ann, "Hello?");
        // The chat stores the read mark once the server has answered, before the screen is left.
        waitFor(() -> chat.getAdapter().getCount() == 3 && readOnServer(bob, ann, 2)
                && DatabaseUtils.getInstance().getConversations().stream().allMatch(m -> m.isRead() || m.isFromMe()));
        // An open chat plays a different sound from the list alert checked earlier.
        assertTrue(sounds.contains(sound(R.raw.liana_chat_02)));

        chatScreen.pause().stop().destroy();
        mainScreen.resume();
        // The badge is GONE rather than showing "0" once nothing is unread.
        waitFor(() -> "Hello?".equals(conversationText(conversations, 1, R.id.message)) && badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, conversationRow(conversations, 1).findViewById(R.id.readFlag).getVisibility());
        assertEquals(0, badge());
    }

    @Test
    public void longpollStopsInTheBackgroundAndStartsAgainInFront() throws Exception {
        String ann = signInAnn("ann2@poll.test");
        String bob = server.addUser("bob2@poll.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, chatWith(bob, "Bob J.")).setup();
        ListView chat = chatScreen.get().getListView();
        ServiceController<LongpollService> longpoll = startLongpoll();

        chatScreen.pause().stop();
        // Advancing the main looper's clock lets the screen's stop take effect before the server
        // is given real time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000); // the poll in flight answers; in the background no next one follows
        shadowOf(Looper.getMainLooper()).idle();
        server.sendMessage(bob, ann, "Still there?");
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        // No poll ran while the chat was stopped, so the server still marks the message
        // undelivered.
        assertFalse(fetched(bob, ann, null).get(0).isDelivered());

        // Cleared so that the next started service read below is the one triggered by the resume.
        shadowOf(app()).clearStartedServices();
        chatScreen.start().resume();
        assertEquals(LongpollService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Robolectric records startService calls without running them, so the start is replayed on
        // the existing controller with flags 0 and start id 2.
        longpoll.startCommand(0, 2);
        // One row: "Still there?" is the only message between Ann and Bob.
        waitFor(() -> chat.getAdapter().getCount() == 1);
        assertTrue(fetched(bob, ann, null).get(0).isDelivered());
    }

    /** Whether the other user's message at this index of the chat counts as read on the server. */
    private static boolean readOnServer(String other, String me, int index) {
        try {
            // Index 2 in the first test is "Hello?", after "Hi Bob" and "Are you there?".
            return fetched(other, me, null).get(index).isRead();
        } catch (Exception e) {
            // Any failure of the fetch is rethrown unchecked, so the method declares no exception.
            throw new RuntimeException(e);
        }
    }
}
