package io.elteren.liana.beans;

/**
 * Carries the id of the user selected in the messages list ("" for none).
 */
public class MessagesPositionEvent {

    private String userID;

    public MessagesPositionEvent(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
