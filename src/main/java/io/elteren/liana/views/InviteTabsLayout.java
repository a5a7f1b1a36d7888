/*
 * setViewPager drives the setup: it clears old tabs, hooks a page listener, builds one ImageView
 * per adapter page and marks the current page. Selection lives on the child views as the selected
 * flag and alpha; onDraw reads the flag to place the underline, which is why selectTab
 * invalidates. Icons and distributeEvenly must be set before setViewPager, since tabs are built
 * only there; divider colours are read on every draw.
 */
package io.elteren.liana.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Icon tab strip for a ViewPager: one tab per page, showing the icon at the same index. A tap
 * selects the page; the selected tab is drawn fully opaque with a bar along its bottom edge, the
 * others at half alpha. Dividers between tabs take the divider colours in turn.
 */
public class InviteTabsLayout extends LinearLayout {

    /**
     * Indexed by page; needs at least as many entries as the adapter has pages.
     */
    private Integer[] iconResourceArray;
    /**
     * True gives every tab an equal share of the width (width 0, weight 1); false sizes each tab
     * to its icon.
     */
    private boolean distributeEvenly;
    /**
     * Used in turn by divider index; the default is black at alpha 0x20, about 12% opaque.
     */
    private int[] dividerColors = {Color.argb(0x20, 0, 0, 0)};
    private ViewPager viewPager;
    private final Paint paint = new Paint();
    private final float density;

    public InviteTabsLayout(Context context) {
        this(context, null);
    }

    public InviteTabsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the dividers and underline are not
        // drawn.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
    }

    public void setIconResourceArray(Integer[] iconResourceArray) {
        this.iconResourceArray = iconResourceArray;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setDividerColors(int... colors) {
        this.dividerColors = colors;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }
            });
            populateTabStrip();
            // Marks the current page at once, since onPageSelected fires only on later changes.
            selectTab(viewPager.getCurrentItem());
        }
    }

    private void populateTabStrip() {
        int padding = (int) (12 * density);
        // The page count is read once here, when the tabs are built.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(iconResourceArray[i]);
            tab.setPadding(padding, padding, padding, padding);
            LayoutParams params = distributeEvenly
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap goes through the pager, whose listener then calls selectTab, keeping
                    // tab and page in step.
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, params);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // Unselected tabs fade to half alpha; the selected flag set just above is what onDraw
            // checks.
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Dividers run over the middle half of the height, between neighbouring tabs.
        paint.setStrokeWidth(density);
        // One divider after each tab but the last; with 3 tabs and 2 colours they take colour 0,
        // then 1.
        for (int i = 0; i < getChildCount() - 1; i++) {
            paint.setColor(dividerColors[i % dividerColors.length]);
            float x = getChildAt(i).getRight();
            // For a 48px strip each divider runs from y 12 to y 36 at the right edge of the tab.
            canvas.drawLine(x, height / 4f, x, height * 3 / 4f, paint);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab.isSelected()) {
                paint.setColor(Color.WHITE);
                // Underline is 3dp tall along the bottom edge, as wide as the selected tab.
                canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
            }
        }
    }
}
