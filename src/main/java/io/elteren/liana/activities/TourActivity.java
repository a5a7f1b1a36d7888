/*
 * Shows a parallax tour of four inflated page layouts with a circle indicator and a button that
 * closes the screen. attachBaseContext wraps the context before onCreate inflates anything.
 * onCreate then binds the annotated views, caches one image from the container, and registers this
 * activity for page events. onPageScrolled shows that image only while page 3 is the current
 * scroll position.
 */
package io.elteren.liana.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.prolificinteractive.parallaxpager.ParallaxContainer;
import com.prolificinteractive.parallaxpager.ParallaxContextWrapper;

import io.elteren.liana.R;
import io.elteren.liana.service.Analytics;

import me.relex.circleindicator.CircleIndicator;

public class TourActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{

    @InjectView(R.id.indicator_default_tour)
    CircleIndicator circleIndicator;
    @InjectView(R.id.btnReturnToLiana)
    Button mBtnReturnToLiana;
    private ImageView viewImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        new Analytics().sendTracking("Tour Screen", this);

        ButterKnife.inject(this);

        // Tablets are forced into landscape; other devices keep the default orientation.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        final ParallaxContainer parallaxContainer = (ParallaxContainer) findViewById(R.id.parallax_container);
        // With looping off, paging stops at the last of the four layouts.
        parallaxContainer.setLooping(false);
        parallaxContainer.setupChildren(getLayoutInflater(),
                R.layout.parallax_0,
                R.layout.parallax_view_1,
                R.layout.parallax_view_2,
                R.layout.parallax_view_3
                );
        // onPageScrolled uses this image without a null check, so this lookup must find a view
        // with id third in child 4 before scrolling starts.
        this.viewImage = (ImageView) parallaxContainer.getChildAt(4).findViewById(R.id.third);

        parallaxContainer.setOnPageChangeListener(this);
        // The indicator is given the container's pager first. The container is then set as the
        // indicator's page-change listener, so page events passing through the indicator still
        // reach the container.
        circleIndicator.setViewPager(parallaxContainer.getViewPager());
        circleIndicator.setOnPageChangeListener(parallaxContainer);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every layout inflated there goes through the parallax
        // wrapper.
        super.attachBaseContext(new ParallaxContextWrapper(newBase));
    }

    @OnClick(R.id.btnReturnToLiana)
    void back() {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position is the leftmost visible page. Scrolling from page 2 toward 3 reports 2 and
        // keeps the image hidden; it shows once page 3 is reported.
        if(position == 3) {
            this.viewImage.setVisibility(View.VISIBLE);
        } else {
            this.viewImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
