package io.elteren.liana.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for a map marker without a flag. The loaded image is cropped to a circle
 * and drawn into the round head of the pin, inset by a twelfth of the pin's width on each side.
 */
public class TransformMarker implements Transformation {
    Bitmap pin;

    public TransformMarker(Bitmap pin) {
        this.pin = pin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int inset = inset();
        Bitmap avatar = Bitmap.createScaledBitmap(circle(source), pin.getWidth() - 2 * inset, pin.getWidth() - 2 * inset, false);
        Bitmap result = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(pin, 0, 0, null);
        canvas.drawBitmap(avatar, inset, inset, null);
        return result;
    }

    /** Space between the pin's edge and the avatar in its head. */
    protected int inset() {
        return pin.getWidth() / 12;
    }

    @Override
    public String key() {
        return getClass().getSimpleName();
    }

    /**
     * Center-crops to a square on the shorter side and masks it to a circle. The input is
     * recycled; the result is always a new bitmap.
     */
    static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (squared != source) {
            squared.recycle();
        }
        source.recycle();
        return bitmap;
    }
}
