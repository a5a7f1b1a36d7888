/*
 * Scales and fades a wearable list row's circle image, flag, name, last-seen text and pin
 * depending on whether the row sits at the list center. The list view calls onCenterPosition and
 * onNonCenterPosition, which drive two opposing circle-radius animators plus view property
 * animations and record mIsInCenter for setPressed. The child views and animators are created in
 * onFinishInflate, so that must run before either callback.
 */
package io.elteren.liana.wear.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.elteren.liana.R;

public class WearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener
{

    private final float mFadedTextAlpha;
    private ImageView mCircle;
    private ImageView mFlag;
    private ImageView mFlagBg;

    private TextView mName;
    private TextView mSeen;
    private ImageView mPin;
    private ObjectAnimator mScalingUpAnimator;
    private ObjectAnimator mScalingDownAnimator;

    private boolean mIsInCenter;
    private float mSmallCircleRadius;
    private float mBigCircleRadius;

    public WearableListItemLayout(Context context)
    {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }


    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Alpha for the name and last-seen text while the row is off center, against 1 at the
        // center.
        mFadedTextAlpha = 0.4f;

        // Both radii are read as whole pixels and become the end values of the grow and shrink
        // animators.
        mSmallCircleRadius = getResources().getDimensionPixelSize(R.dimen.small_circle_radius);
        mBigCircleRadius = getResources().getDimensionPixelSize(R.dimen.big_circle_radius);

        // Lets scaled child views draw past their own bounds instead of being cropped.
        setClipChildren(false);

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mCircle = (ImageView) findViewById(R.id.image);
        mFlag = (ImageView) findViewById(R.id.flag);
        mFlagBg = (ImageView) findViewById(R.id.flagBg);
        mName = (TextView) findViewById(R.id.name);
        mSeen = (TextView) findViewById(R.id.lastSeen);
        mPin = (ImageView) findViewById(R.id.pin);

        // ObjectAnimator finds setCircleRadius(float) by reflection on the runtime class of the
        // R.id.image view. Because only an end value is given, the start is read from its getter
        // each time the animation starts.
        mScalingUpAnimator = ObjectAnimator.ofFloat(mCircle, "circleRadius", mBigCircleRadius);
        mScalingUpAnimator.setDuration(150);
        mScalingDownAnimator = ObjectAnimator.ofFloat(mCircle, "circleRadius", mSmallCircleRadius);
        mScalingDownAnimator.setDuration(150);
    }

    @Override
    public void onCenterPosition(boolean animate)
    {
        if (animate)
        {
            // Cancelling the shrink first keeps the two radius animators from fighting. The
            // isRunning check stops repeated center callbacks from restarting a grow that is
            // already under way.
            mScalingDownAnimator.cancel();
            if (!mScalingUpAnimator.isRunning())
            {
                mScalingUpAnimator.start();

                mCircle.animate().scaleX(1f).scaleY(1f).alpha(1f);
                mFlag.animate().scaleX(1f).scaleY(1f).alpha(1f);
                mFlagBg.animate().scaleX(1f).scaleY(1f).alpha(1f);
                mName.animate().scaleX(1f).scaleY(1f).alpha(1f);
                mSeen.animate().scaleX(1f).scaleY(1f).alpha(1f);
                mPin.animate().scaleX(1f).scaleY(1f).alpha(1f);
            }
        }

        // Set outside the animate branch, so a row placed without animation still shows full text.
        mName.setAlpha(1f);
        mSeen.setAlpha(1f);

        mIsInCenter = true;
    }

    @Override
    public void onNonCenterPosition(boolean animate)
    {
        if (animate)
        {
            // Mirrors the center case: stop any grow, then shrink only if a shrink is not already
            // running.
            mScalingUpAnimator.cancel();
            if (!mScalingDownAnimator.isRunning())
            {
                mScalingDownAnimator.start();
                // Off center, the circle, flag and name shrink to 70% scale, while the last-seen
                // text and pin shrink only to 90%.
                mCircle.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.7f);
                mFlag.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.7f);
                mFlagBg.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.7f);
                mName.animate().scaleX(0.7f).scaleY(0.7f).alpha(0.6f);
                mSeen.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.6f);
                mPin.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.6f);
            }
        }

        mName.setAlpha(mFadedTextAlpha);
        mSeen.setAlpha(mFadedTextAlpha);


        // setPressed reads this flag.
        mIsInCenter = false;


    }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);

        if (mIsInCenter && pressed)
        {
        }
        else if (mIsInCenter && !pressed)
        {
        }
    }
}
