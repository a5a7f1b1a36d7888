package io.elteren.liana.beans;

/**
 * Posted when the favourites stored in Profile have changed.
 */
public class FavoritesEvent {

    private boolean changed;

    public FavoritesEvent(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }
}
