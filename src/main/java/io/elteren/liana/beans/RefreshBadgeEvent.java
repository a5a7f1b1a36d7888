package io.elteren.liana.beans;

/**
 * Asks the tablet main screen to reload the unread badge when refresh is true.
 */
public class RefreshBadgeEvent {

    private boolean refresh;

    public RefreshBadgeEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
