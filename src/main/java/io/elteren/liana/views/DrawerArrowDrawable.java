package io.elteren.liana.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Three bars that morph into a left-pointing arrow. Parameter 0 draws the hamburger, 1 the back
 * arrow; values in between move every bar end linearly from one shape to the other.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final float density;
    private float parameter;

    public DrawerArrowDrawable(Resources resources) {
        density = resources.getDisplayMetrics().density;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF000000);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Bars are 18dp long and 5dp apart; the arrow's head lines run from the tip back 9dp.
        float half = 9 * density;
        float gap = 5 * density;
        float p = parameter;

        // Middle bar keeps its place in both shapes.
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        // Top bar: (-half,-gap)..(half,-gap) becomes (-half,0)..(0,-half).
        canvas.drawLine(cx - half, cy - gap + gap * p, cx + half - half * p, cy - gap - (half - gap) * p, paint);
        // Bottom bar mirrors the top one.
        canvas.drawLine(cx - half, cy + gap - gap * p, cx + half - half * p, cy + gap + (half - gap) * p, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (24 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (24 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
