package io.elteren.liana.beans;

import io.elteren.liana.beans.response.Message;

/**
 * Posted when a chat message was sent (added true) or deleted (added false).
 */
public class MessageEvent {

    private boolean added;
    private Message message;

    public MessageEvent(boolean added, Message message) {
        this.added = added;
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
