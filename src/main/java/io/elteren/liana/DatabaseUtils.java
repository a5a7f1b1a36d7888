/*
 * Stores, reads and trims chat messages in the local database through ActiveAndroid models. A
 * Message links to its own Coordinate and to a With row for the conversation partner, which links
 * to a LastCoordinate and that one to a Coordinate. Saving writes these child rows before the
 * message, so the stored references point at rows that already exist. Every delete path removes
 * the message first and then each linked row. In saving and deleting, each step has its own try
 * block, so a missing link is printed and skipped while the later steps still run.
 */
package io.elteren.liana;

import com.activeandroid.query.Select;

import io.elteren.liana.beans.response.Coordinate;
import io.elteren.liana.beans.response.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DatabaseUtils {


    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static DatabaseUtils instance = null;

    public static DatabaseUtils getInstance() {
        if (instance == null) {
            instance = new DatabaseUtils();
        }

        return instance;
    }

    /**
     * Saves child rows bottom-up: the message Coordinate, the partner Coordinate, the partner's
     * LastCoordinate, the partner and then the message. Each parent is saved after the child it
     * references, so the child already has an ID. If a link is null, its step throws and is
     * caught, and that reference stays null on the saved message.
     */
    public long saveMessage(Message message) {
        Coordinate coordinate = null;
        Message.With.Coordinate with_coordinate = null;
        Message.With.LastCoordinate with_lastCoordinate = null;
        Message.With with = null;

        try {
            // Copies lat/lng into a new Coordinate instead of saving the received object; if the
            // message has no coordinate, this stays null.
            coordinate = new Coordinate(message.getCoordinate().getLat(), message.getCoordinate().getLng());
            coordinate.save();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            with_coordinate = new Message.With.Coordinate(message.getWith().getLastCoordinate().getCoordinate().getLat(), message.getWith().getLastCoordinate().getCoordinate().getLng());
            with_coordinate.save();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Reuses the received LastCoordinate but points it at the partner coordinate saved
            // just above, so the stored link refers to that saved row.
            with_lastCoordinate = message.getWith().getLastCoordinate();
            with_lastCoordinate.setCoordinate(with_coordinate);
            with_lastCoordinate.save();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            with = message.getWith();
            with.setLastCoordinate(with_lastCoordinate);
            with.save();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Date is rebuilt from the relative age. For example, secondsAgo = 90 gives now minus
        // 90,000 ms.
        message.setDate(new Date(new Date().getTime() - (message.getSecondsAgo() * 1000L)));
        // Swaps in the saved instances so that message.save() stores their row IDs as references.
        message.setWith(with);
        message.setCoordinate(coordinate);

        // ActiveAndroid's save returns the row ID. setSentMessageID later uses that value as
        // databaseID.
        return message.save();
    }

    /**
     * Matches messages by the partner's _id string through the join m.withUser = w.ID, then
     * deletes each message with all its linked rows.
     */
    public void deleteConversation(final String userID) {
        final List<Message> selectedConversation = new Select()
                .from(Message.class).as("m")
                .join(Message.With.class).as("w")
                .on("m.withUser = w.ID")
                .where("w._id = ? ", userID)
                .execute();

        // The message row goes first, then its linked rows through the references still held in
        // memory. A null link throws inside its own try, so the later deletes still run.
        for (Message m : selectedConversation) {

            // Message
            try {
                System.out.println("delete message with ID " + m.getId());
                m.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.With
            try {
                System.out.println("delete message.with with ID " + m.getWith().getId());
                m.getWith().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.With.LastCoordinate
            try {
                System.out.println("delete message.with.lastCoordinate with ID " + m.getWith().getLastCoordinate().getId());
                m.getWith().getLastCoordinate().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.With.LastCoordinate.Coordinate
            try {
                System.out.println("delete message.with.lastcoordinate.coordinate with ID " + m.with.getLastCoordinate().getCoordinate().getId());
                m.getWith().getLastCoordinate().getCoordinate().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.Coordinate
            try {
                System.out.println("delete message.coordinate with ID " + m.getCoordinate().getId());
                m.getCoordinate().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * One row per conversation partner (grouped by w._id), with the newest date first. MAX(m.ID)
     * makes SQLite take each partner's newest row; row ID is the age order, as below.
     */
    public List<Message> getConversations() {

        return new Select("m.*", "MAX(m.ID)")
                .from(Message.class).as("m")
                .join(Message.With.class).as("w").on("m.withUser = w.ID")
                .groupBy("w._id").orderBy("m.date DESC")
                .execute();
    }

    /**
     * Returns this user's messages, at most 15 and oldest first, and deletes the user's older
     * messages together with their linked rows. The list is empty if the user has none. It is null
     * if an exception escapes the loop, for example when a message has no With row at the user
     * check.
     */
    public ArrayList<Message> getMessagesForUser(String userID) {

        try {

            ArrayList<Message> mList = new ArrayList<Message>();

            // Loads every message. Filtering by user happens in Java, not in SQL.
            List<Message> messageList = new Select().from(Message.class).execute();

            // Newest first
            Collections.sort(messageList, new Comparator<Message>() {
                @Override
                public int compare(Message m1, Message m2) {
                    // A higher ID means a row saved later, so sorting by descending ID puts the
                    // newest messages first.
                    return m2.getId().compareTo(m1.getId());
                }
            });

            // Counts only this user's messages, and the deleted ones as well. For example, 20
            // matching messages give the newest 15 in the list and the other 5 deleted.
            int count = 0;

            for (Message m : messageList) {

                // The partner ID is compared without regard to case.
                if (m.getWith().get_id().equalsIgnoreCase(userID)) {

                    // Keep the 15 newest messages of this user, delete the older ones
                    if (count < 15) {
                        try {
                            // Reverses the date rebuild in saveMessage. Integer division
                            // truncates, so a date 125,400 ms in the past gives secondsAgo = 125.
                            m.setSecondsAgo((new Date().getTime() - m.getDate().getTime()) / 1000L);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The message is added even when the secondsAgo update failed, for example
                        // on a null date.
                        mList.add(m);

                    } else {

                        // Message
                        try {
                            m.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Message.With
                        try {
                            m.getWith().delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Message.With.LastCoordinate
                        try {
                            m.getWith().getLastCoordinate().delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Message.With.LastCoordinate.Coordinate
                        try {
                            m.getWith().getLastCoordinate().getCoordinate().delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Message.Coordinate
                        try {
                            m.getCoordinate().delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    count++;

                }
            }

            // Oldest first
            Collections.sort(mList, new Comparator<Message>() {
                @Override
                public int compare(Message m1, Message m2) {
                    // Switches to ascending ID, so the caller gets the oldest of the kept messages
                    // first.
                    return m1.getId().compareTo(m2.getId());
                }
            });

            return mList;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes every stored message and its linked rows, in the same order as the other delete
     * paths, and logs the count and each text.
     */
    public void deleteAllMessagesFromDatabase() {

        final List<Message> selectedConversation = new Select()
                .from(Message.class)
                .execute();
        System.out.println("selectedConversation = " + selectedConversation.size());

        for (Message m : selectedConversation) {

            System.out.println("m = " + m.getText());

            // Message
            try {
                m.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.With
            try {
                m.getWith().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.With.LastCoordinate
            try {
                m.getWith().getLastCoordinate().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.With.LastCoordinate.Coordinate
            try {
                m.getWith().getLastCoordinate().getCoordinate().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Message.Coordinate
            try {
                m.getCoordinate().delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Looks up the row by its local ID, which saveMessage returns, and stores the given messageID
     * in _id. The status setters below match on that _id. There is no try block here: if no row
     * matches, message is null and the exception reaches the caller.
     */
    public void setSentMessageID(Long databaseID, String messageID) {

        final Message message = new Select()
                .from(Message.class)
                .where("ID = ?", databaseID)
                .executeSingle();

        message.set_id(messageID);
        message.save();
    }

    /**
     * Deletes one message, then its With, LastCoordinate, partner Coordinate and message
     * Coordinate. Each step that fails is printed and skipped.
     */
    public void deleteMessageFromDatabase(Message m) {

        System.out.println("m = " + m.getText());

        // Message
        try {
            m.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Message.With
        try {
            m.getWith().delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Message.With.LastCoordinate
        try {
            m.getWith().getLastCoordinate().delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Message.With.LastCoordinate.Coordinate
        try {
            m.getWith().getLastCoordinate().getCoordinate().delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Message.Coordinate
        try {
            m.getCoordinate().delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Marks the message with this _id as read. If no row matches, the null result throws inside
     * the try and nothing changes. executeSingle returns a single row, so only that row is
     * updated.
     */
    public void setMessageReadStatus(String id) {

        try {
            final Message readMessage = new Select()
                    .from(Message.class)
                    .where("_id = ?", id)
                    .executeSingle();

            readMessage.setRead(true);
            readMessage.save();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works the same as setMessageReadStatus but sets the delivered flag.
     */
    public void setMessageDeliveredStatus(String id) {

        try {
            final Message deliveredMessage = new Select()
                    .from(Message.class)
                    .where("_id = ?", id)
                    .executeSingle();

            deliveredMessage.setDelivered(true);
            deliveredMessage.save();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
