/*
 * Holds one long-poll response: a count of undelivered messages, an array of Message objects, and
 * two string arrays for delivered and read messages. The fields are public and also have plain
 * getters and setters, so both routes read and write the same values. Arrays are stored and
 * returned as given, without copying.
 */
package io.elteren.liana.beans.response;

public class Longpoll {

    public int undeliveredCount;
    public Message[] messages;
    public String[] deliveredMessages;
    public String[] readMessages;

    public int getUndeliveredCount() {
        return undeliveredCount;
    }

    public void setUndeliveredCount(int undeliveredCount) {
        this.undeliveredCount = undeliveredCount;
    }

    public Message[] getMessages() {
        return messages;
    }

    public void setMessages(Message[] messages) {
        this.messages = messages;
    }

    public String[] getDeliveredMessages() {
        return deliveredMessages;
    }

    public void setDeliveredMessages(String[] deliveredMessages) {
        this.deliveredMessages = deliveredMessages;
    }

    public String[] getReadMessages() {
        return readMessages;
    }

    public void setReadMessages(String[] readMessages) {
        this.readMessages = readMessages;
    }
}
