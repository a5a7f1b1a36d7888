/*
 * A Picasso transformation that turns a loaded image into a round avatar drawn on a background
 * bitmap, with a white-ringed round flag overlapping the background's right edge. transform crops
 * and scales the image and rings a copy of the flag, then overlay combines the three. key appends
 * id to a fixed prefix, so Picasso caches one result per id. circleTransform and
 * circleTransformWithBorder recycle the bitmaps passed to them, so callers must not reuse those
 * bitmaps.
 */
package io.elteren.liana.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import io.elteren.liana.Utils;

public class LianaTransformationWithFlagTablet implements Transformation {
    Bitmap background;
    Bitmap flag;
    String id;
    /**
     * Holds the input of the latest transform call so it can be recycled after composing.
     */
    Bitmap source;
    Context context;

    public LianaTransformationWithFlagTablet(Bitmap background, Bitmap flag, String id, Context context) {
        this.background = background;
        this.flag = flag;
        this.id = id;
        this.context = context;
    }

    /**
     * The result is widened by half the flag's width so the flag can stick out. For example, a 200
     * px background with a 100 px flag gives a 250 px wide result, with the flag at x 150, y 100
     * and the avatar 5 dp in from the top-left corner. Any exception is printed and null is
     * returned.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2, Bitmap image) {
        try {
            int maxWidth = bmp1.getWidth(); // Initial Size
            int maxHeight = bmp1.getHeight(); // Initial Size
            Bitmap bmOverlay;
            if(bmp2 != null){
                bmOverlay = Bitmap.createBitmap(bmp2.getWidth() / 2 + maxWidth, maxHeight, bmp1.getConfig()); // Final Bitmap
            }else{
                bmOverlay = Bitmap.createBitmap(maxWidth, maxHeight, bmp1.getConfig()); // Final Bitmap
            }
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(image, (int)Utils.convertDpToPixel(5, context), (int)Utils.convertDpToPixel(5, context), null);
            canvas.drawBitmap(bmp2, bmp1.getWidth() - (bmp2.getWidth() - bmp2.getWidth() / 2), bmp1.getWidth() - bmp2.getWidth(), null);
            return bmOverlay;
        }catch(Exception e) {
            e.printStackTrace();
            try {
                return null;
            }catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public Bitmap transform(Bitmap src) {
        source = src;
        src = circleTransform(src);
        // Scaling to the background width minus 10 dp leaves 5 dp clear on each side, because
        // overlay draws the avatar 5 dp from the corner.
        src = Bitmap.createScaledBitmap(src, background.getWidth() - (int)Utils.convertDpToPixel(10, context), background.getWidth() - (int)Utils.convertDpToPixel(10, context), false);
        // Rings a copy, as circleTransformWithBorder recycles its input, so the flag field stays
        // as given for the next call.
        Bitmap ringedFlag = circleTransformWithBorder(flag.copy(Bitmap.Config.ARGB_8888, false));
        ringedFlag = Bitmap.createScaledBitmap(ringedFlag, background.getWidth() / 2, background.getWidth() / 2, false);
        Bitmap result = overlay(background, ringedFlag, src);
        // Picasso expects the input to be recycled whenever a different bitmap is returned.
        if (source != result) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {

        return "LianaTransformationWithFlag" + id;
    }

    /**
     * Crops the largest centred square, so 300x200 gives a 200 px square starting at x 50, y 0. It
     * then paints that square through a clamped shader as a circle of radius size/2 on a
     * transparent bitmap. The input and the square are both recycled.
     */
    public Bitmap circleTransform(Bitmap source) {
        final int size = Math.min(source.getWidth(), source.getHeight());

        final int x = (source.getWidth() - size) / 2;
        final int y = (source.getHeight() - size) / 2;

        final Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }
    /**
     * Draws the input inside a circle 3 dp smaller than half its width, then strokes an 8 dp white
     * ring on the same circle, so the ring spreads 4 dp each way. The centre and radius use width
     * for the radius, and the input is recycled.
     */
    public Bitmap circleTransformWithBorder(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2,
                source.getWidth() / 2 - (int)Utils.convertDpToPixel(3, context), paint);

        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth((int)Utils.convertDpToPixel(8, context));
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2,
                source.getWidth() / 2 - (int)Utils.convertDpToPixel(3, context), paint2);

        if (source != output)
            source.recycle();
        return output;

    }
}
