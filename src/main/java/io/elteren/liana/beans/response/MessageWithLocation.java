package io.elteren.liana.beans.response;

/**
 * Answer of sending a message with a location; only the server id of the message is read.
 */
public class MessageWithLocation {

    private String _id;

    public String get_id() {
        return _id;
    }
}
