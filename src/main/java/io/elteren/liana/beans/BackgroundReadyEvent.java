package io.elteren.liana.beans;

import android.graphics.Bitmap;

/**
 * Posted with the map snapshot once every marker avatar has loaded.
 */
public class BackgroundReadyEvent {

    private Bitmap background;

    public BackgroundReadyEvent(Bitmap background) {
        this.background = background;
    }
}
