package io.elteren.liana.beans;

/**
 * Posted when a profile opened from the map is left.
 */
public class MapExitedEvent {

    private boolean exited;

    public MapExitedEvent(boolean exited) {
        this.exited = exited;
    }

    public boolean isExited() {
        return exited;
    }
}
