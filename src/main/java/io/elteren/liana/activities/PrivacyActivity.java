/*
 * Shows the privacy policy page in a WebView under a white back arrow that closes the screen.
 * onCreate sets the layout, locks tablets to landscape, sends a tracking event, binds the views
 * and then loads the page.
 */
package io.elteren.liana.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import io.elteren.liana.R;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.views.DrawerArrowDrawable;

/**
 * This activity let to show Privacy Policy
 */
public class PrivacyActivity extends AppCompatActivity {

    @InjectView(R.id.webView)
    WebView webViewPP;

    private WebView webView;

    private boolean isTablet = false;

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;

    private DrawerArrowDrawable drawerArrowDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the layout is set, devices whose isTablet resource boolean is true are locked to
        // landscape.
        setContentView(R.layout.activity_privacy_policy);

        // Checking is Tablet
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Landscape mode for Tablet
        if (isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        /**
         * Analytics tracking
         */
        Analytics analytics = new Analytics();
        // The tracking event is sent before the views are bound, so it does not depend on the
        // layout.
        analytics.sendTracking("Privacy Policy", this);
        // Injections
        ButterKnife.inject(this);
        // back button  setup
        setBackArrow();
        // init
        webView = (WebView) findViewById(R.id.webView);
        // webView is found by the same id that was injected into webViewPP, so both fields point
        // at one view, and the page loads into it.
        webView.loadUrl("http://policy-host.example/pp.html");
    }

    @OnClick(R.id.btnBack)
    void back() {
        // Finishes the activity; the injector wires this to btnBack.
        finish();
    }

    /**
     * Setting up back button image drawer
     */
    void setBackArrow() {
        Resources resources = getResources();
        // mBtnBack must already be injected here, which is why setBackArrow runs after
        // ButterKnife.inject.
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

}
