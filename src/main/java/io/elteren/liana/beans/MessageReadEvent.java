package io.elteren.liana.beans;

/**
 * Posted when the message with this server id has been read.
 */
public class MessageReadEvent {

    private String messageID;
    private boolean read;

    public MessageReadEvent(String messageID, boolean read) {
        this.messageID = messageID;
        this.read = read;
    }

    public String getMessageID() {
        return messageID;
    }
}
