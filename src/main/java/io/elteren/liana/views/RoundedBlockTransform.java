package io.elteren.liana.views;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Picasso transformation for a blocked user's avatar: the same rounding as RoundedTransform, drawn
 * in greyscale.
 */
public class RoundedBlockTransform extends RoundedTransform {

    public RoundedBlockTransform(int radius, int margin) {
        super(radius, margin);
    }

    @Override
    protected void draw(Canvas canvas, Paint paint, int width, int height) {
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        super.draw(canvas, paint, width, height);
    }
}
