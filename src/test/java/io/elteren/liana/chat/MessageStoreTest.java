/*
 * Tests of DatabaseUtils, the local message store, fed with messages fetched from the test server.
 * They check that getConversations lists the newest message per partner, that only the newest 15
 * messages per partner are kept, and that a saved outgoing message can later get its server id and
 * its delivered and read flags. They also check that deleting one message, one conversation or
 * everything empties the matching lists.
 */
package io.elteren.liana.chat;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.beans.response.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessageStoreTest extends ChatAppTest {

    @Test
    public void storeKeepsConversationsAndTheNewest15PerPartner() throws Exception {
        String ann = signInAnn("ann@store.test");
        String bob = server.addUser("bob@store.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        String cid = server.addUser("cid@store.test", "secret1", "Cid", "Mol", "nl", 52.1, 5.1);
        // Bob sends 17 messages, Cid sends one, then Ann sends the 18th of the Bob conversation,
        // so Ann's message is the newest overall.
        for (int i = 1; i <= 17; i++) server.sendMessage(bob, ann, "bob " + i);
        server.sendMessage(cid, ann, "cid 1");
        server.sendMessage(ann, bob, "ann 18");

        List<Message> bobs = fetched(ann, bob, null);
        // The first fetch is one page. Passing the oldest id fetches the messages before it, and
        // putting them in front keeps the list oldest first. The assert shows the two pages
        // together make 18.
        bobs.addAll(0, fetched(ann, bob, bobs.get(0).get_id()));
        assertEquals(18, bobs.size());
        DatabaseUtils store = DatabaseUtils.getInstance();
        store.saveMessage(fetched(ann, cid, null).get(0));
        // Saved oldest first, the order the server returned.
        for (Message m : bobs) store.saveMessage(m);

        List<Message> conversations = store.getConversations();
        assertEquals(2, conversations.size());
        // Bob's conversation comes first because its newest message, "ann 18", was sent after "cid
        // 1".
        assertEquals("ann 18", conversations.get(0).getText());
        assertEquals("cid 1", conversations.get(1).getText());
        // The partner is stored with the message, so name and last coordinate come back with the
        // conversation.
        assertEquals("Bob J.", conversations.get(0).getWith().getDisplayName());
        assertEquals(52.38, conversations.get(0).getWith().getLastCoordinate().getCoordinate().getLat(), 1e-9);

        ArrayList<Message> kept = store.getMessagesForUser(bob);
        assertEquals(15, kept.size());
        // Of 18 saved messages the oldest three, "bob 1" to "bob 3", are dropped: 18 - 15 = 3, so
        // the kept list starts at "bob 4" and ends at "ann 18".
        assertEquals("bob 4", kept.get(0).getText());
        assertEquals("ann 18", kept.get(14).getText());
        assertTrue(kept.get(14).isFromMe());
        // A second read returns the same 15, so reading does not trim or alter the store.
        assertEquals(15, store.getMessagesForUser(bob).size());
        assertEquals(1, store.getMessagesForUser(cid).size());

        store.deleteConversation(cid);
        assertEquals(0, store.getMessagesForUser(cid).size());
        assertEquals(1, store.getConversations().size());
        store.deleteAllMessagesFromDatabase();
        assertEquals(0, store.getConversations().size());
    }

    @Test
    public void storeSetsSentIdDeliveredAndReadAndDeletesOneMessage() throws Exception {
        String ann = signInAnn("ann2@store.test");
        String bob = server.addUser("bob2@store.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        String id = server.sendMessage(ann, bob, "Hi Bob");
        Message sent = fetched(ann, bob, null).get(0);
        // With no server id the message is saved like an outgoing one not yet acknowledged. The
        // returned local row id is what setSentMessageID uses to attach the server id.
        sent.set_id(null);
        DatabaseUtils store = DatabaseUtils.getInstance();
        long row = store.saveMessage(sent);

        store.setSentMessageID(row, id);
        // Delivered and read are set by server id, which works only after the id has been attached
        // to the row.
        store.setMessageDeliveredStatus(id);
        Message stored = store.getMessagesForUser(bob).get(0);
        assertEquals(id, stored.get_id());
        assertTrue(stored.isDelivered());
        assertFalse(stored.isRead());
        store.setMessageReadStatus(id);
        store.setMessageReadStatus("m0");
        assertTrue(store.getMessagesForUser(bob).get(0).isRead());

        store.deleteMessageFromDatabase(store.getMessagesForUser(bob).get(0));
        assertEquals(0, store.getMessagesForUser(bob).size());
        // Deleting the only message with Bob also removes Bob's conversation.
        assertEquals(0, store.getConversations().size());
    }

    @Test
    public void conversationsFollowEachMessagesPartnerRow() throws Exception {
        String ann = signInAnn("ann3@store.test");
        String bob = server.addUser("bob3@store.test", "secret1", "Bob", "Jones", "nl", 52.38, 4.9);
        String cid = server.addUser("cid3@store.test", "secret1", "Cid", "Mol", "nl", 52.1, 5.1);
        server.sendMessage(bob, ann, "bob 1");
        server.sendMessage(bob, ann, "bob 2");
        server.sendMessage(cid, ann, "cid 1");
        DatabaseUtils store = DatabaseUtils.getInstance();
        new Message.With(ann).save(); // a partner row of its own: the two tables' row ids part
        for (Message m : fetched(ann, bob, null)) store.saveMessage(m);
        store.saveMessage(fetched(ann, cid, null).get(0));

        Set<String> newest = new HashSet<>();
        for (Message m : store.getConversations()) newest.add(m.getText());
        // Compared as a set because only which message represents each partner is tested here:
        // "bob 2" is newer than "bob 1".
        assertEquals(new HashSet<>(Arrays.asList("bob 2", "cid 1")), newest);
        store.deleteConversation(cid);
        assertEquals(0, store.getMessagesForUser(cid).size());
        // Deleting Cid's conversation leaves both of Bob's messages in place.
        assertEquals(2, store.getMessagesForUser(bob).size());
    }
}
