package io.elteren.liana.beans;

/**
 * Carries the id of the user selected in the favourites list ("" for none).
 */
public class FavoritesPositionEvent {

    private String userID;

    public FavoritesPositionEvent(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
