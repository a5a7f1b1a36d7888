package io.elteren.liana.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Phone map marker: the circular image in the pin's head, with the white-ringed circular flag
 * hanging past the pin's right edge. Sizes follow the pin: the flag is half its width and the ring
 * a twelfth of the flag's.
 */
public class LianaTransformationWithFlag implements Transformation {
    Bitmap pin;
    Bitmap flag;
    String id;

    public LianaTransformationWithFlag(Bitmap pin, Bitmap flag, String id) {
        this.pin = pin;
        this.flag = flag;
        this.id = id;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int inset = pin.getWidth() / 12;
        Bitmap avatar = Bitmap.createScaledBitmap(TransformMarker.circle(source), pin.getWidth() - 2 * inset, pin.getWidth() - 2 * inset, false);
        int flagSize = pin.getWidth() / 2;
        Bitmap ringed = Bitmap.createScaledBitmap(flagWithBorder(flag), flagSize, flagSize, false);

        // With a 100px pin the flag is 50px and spans x 75..125, so the result is 125px wide.
        Bitmap result = Bitmap.createBitmap(pin.getWidth() + flagSize / 2, pin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(pin, 0, 0, null);
        canvas.drawBitmap(avatar, inset, inset, null);
        canvas.drawBitmap(ringed, pin.getWidth() - (flagSize - flagSize / 2), pin.getWidth() - flagSize, null);
        return result;
    }

    @Override
    public String key() {
        return "LianaTransformationWithFlag" + id;
    }

    /**
     * Circular copy of the flag with a white ring on its edge. The flag itself is kept, since the
     * same bitmap may be handed to the next load.
     */
    private Bitmap flagWithBorder(Bitmap source) {
        float r = source.getWidth() / 2f;
        float ring = source.getWidth() / 12f;
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(r, source.getHeight() / 2f, r - ring, paint);

        Paint border = new Paint();
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setAntiAlias(true);
        border.setStrokeWidth(ring);
        canvas.drawCircle(r, source.getHeight() / 2f, r - ring / 2, border);
        return output;
    }
}
