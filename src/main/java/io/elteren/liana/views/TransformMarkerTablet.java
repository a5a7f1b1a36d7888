package io.elteren.liana.views;

import android.content.Context;
import android.graphics.Bitmap;

import io.elteren.liana.Utils;

/**
 * Tablet map marker without a flag: the circular image is drawn on the filled pin, inset 5dp from
 * the top-left and 10dp narrower than the pin.
 */
public class TransformMarkerTablet extends TransformMarker {
    Context context;

    public TransformMarkerTablet(Bitmap pin, Context context) {
        super(pin);
        this.context = context;
    }

    @Override
    protected int inset() {
        return (int) Utils.convertDpToPixel(5, context);
    }
}
