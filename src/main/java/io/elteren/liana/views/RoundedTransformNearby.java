package io.elteren.liana.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the nearby list, radar and watch avatars. Keeps a circle of the
 * given radius (less the margin) around the image centre, e.g. radius 48 on a 100x100 image
 * leaves a 2px transparent edge.
 */
public class RoundedTransformNearby implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedTransformNearby(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, radius - margin, paint);

        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "RoundedTransformNearby(radius=" + radius + ", margin=" + margin + ")";
    }
}
