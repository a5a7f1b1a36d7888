// Stand-in for the parallax pager library (com.prolificinteractive:parallaxpager), not served at a usable version.
package com.prolificinteractive.parallaxpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an invisible ViewPager (child 0) that takes the swipes, with the inflated pages stacked
 * above it (children 1..n). As the pager scrolls, each page and the tagged views inside it move
 * and fade by their parallax attributes.
 */
public class ParallaxContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean looping;
    private int pageCount;

    public ParallaxContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.parallax_pager);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setupChildren(LayoutInflater inflater, int... childIds) {
        removeAllViews();
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageCount = childIds.length;
        for (int id : childIds) {
            inflater.inflate(id, this);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return looping ? Integer.MAX_VALUE : pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOnPageChangeListener(this);
        onPageScrolled(0, 0, 0);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < pageCount; i++) {
            View page = getChildAt(i + 1);
            // 0 while the page is shown, below 0 as it goes out to the left, above 0 as it comes in.
            float offset = i - (position % pageCount) - positionOffset;
            page.setVisibility(Math.abs(offset) < 1 ? VISIBLE : INVISIBLE);
            page.setTranslationX(offset * width);
            if (page instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) page;
                for (int c = 0; c < group.getChildCount(); c++) {
                    moveTagged(group.getChildAt(c), offset, width, height);
                }
            }
        }
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    private void moveTagged(View view, float offset, int width, int height) {
        ParallaxViewTag tag = (ParallaxViewTag) view.getTag(R.id.parallax_view_tag);
        if (tag != null) {
            boolean in = offset > 0;
            float distance = Math.abs(offset);
            view.setTranslationX(offset * width * (in ? tag.xIn : tag.xOut));
            view.setTranslationY(distance * height * (in ? tag.yIn : tag.yOut));
            view.setAlpha(Math.max(0, 1 - distance * (in ? tag.alphaIn : tag.alphaOut)));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                moveTagged(group.getChildAt(i), offset, width, height);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
