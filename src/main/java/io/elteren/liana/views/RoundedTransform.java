package io.elteren.liana.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation. Rounds the image's corners with the given radius, inset by margin on
 * every side. A radius of half the image size gives a circle, e.g. 50 on a 100x100 image.
 */
public class RoundedTransform implements Transformation {

    protected final int radius;
    protected final int margin;

    public RoundedTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(output), paint, source.getWidth(), source.getHeight());
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    /** Draws the part of the image that is kept, with the paint that carries the image. */
    protected void draw(Canvas canvas, Paint paint, int width, int height) {
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
    }

    @Override
    public String key() {
        return getClass().getSimpleName() + "(radius=" + radius + ", margin=" + margin + ")";
    }
}
