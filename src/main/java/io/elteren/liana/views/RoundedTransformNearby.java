package io.elteren.liana.views;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Picasso transformation for the nearby list, radar and watch avatars. Keeps a circle of the
 * given radius (less the margin) around the image centre, e.g. radius 48 on a 100x100 image
 * leaves a 2px transparent edge.
 */
public class RoundedTransformNearby extends RoundedTransform {

    public RoundedTransformNearby(int radius, int margin) {
        super(radius, margin);
    }

    @Override
    protected void draw(Canvas canvas, Paint paint, int width, int height) {
        canvas.drawCircle(width / 2f, height / 2f, radius - margin, paint);
    }
}
