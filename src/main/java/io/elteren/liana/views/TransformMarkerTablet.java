package io.elteren.liana.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.squareup.picasso.Transformation;

import io.elteren.liana.Utils;

/**
 * Tablet map marker without a flag: the circular image is drawn on the filled pin, inset 5dp from
 * the top-left and 10dp narrower than the pin.
 */
public class TransformMarkerTablet implements Transformation {
    Bitmap pin;
    Context context;

    public TransformMarkerTablet(Bitmap pin, Context context) {
        this.pin = pin;
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int inset = (int) Utils.convertDpToPixel(5, context);
        Bitmap avatar = Bitmap.createScaledBitmap(TransformMarker.circle(source), pin.getWidth() - 2 * inset, pin.getWidth() - 2 * inset, false);
        Bitmap result = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(pin, 0, 0, null);
        canvas.drawBitmap(avatar, inset, inset, null);
        return result;
    }

    @Override
    public String key() {
        return "TransformMarkerTablet";
    }
}
