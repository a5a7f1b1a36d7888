// Stands in for SwitchButton 1.x: a checkable CompoundButton (a click toggles it) drawn as a track
// in the on/off colour of its Configuration with the thumb at the matching end.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Configuration configuration;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        configuration = Configuration.getDefault(context.getResources().getDisplayMetrics().density);
        setClickable(true);
        setFocusable(true);
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(configuration.width, widthMeasureSpec), resolveSize(configuration.height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(isChecked() ? configuration.onColor : configuration.offColor);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
        paint.setColor(configuration.thumbColor);
        // The thumb jumps to the end matching the checked state in this stub, unlike the library,
        // which animates it there and lets it be dragged.
        canvas.drawCircle(isChecked() ? getWidth() - radius : radius, radius, radius - configuration.thumbMargin, paint);
    }
}
