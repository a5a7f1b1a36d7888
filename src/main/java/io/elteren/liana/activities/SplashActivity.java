/*
 * Shows a four-page parallax tour with sign-up, login and privacy-policy buttons, or forwards a
 * logged-in user straight to the main screen unless opened with showBottom. onCreate also sets the
 * orientation and stops LongpollService. It starts LocationService once location permission is
 * settled, via checkLocationServicesPermission and onRequestPermissionsResult on Android M and
 * later. It loads interests into the Profile and records the main layout's width. onResume
 * registers with the Otto bus and restarts the location service, and onPause undoes both; while
 * registered, onLocationChanged stores each location and, for logged-in users, reports it to the
 * API.
 */
package io.elteren.liana.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.prolificinteractive.parallaxpager.ParallaxContainer;
import com.prolificinteractive.parallaxpager.ParallaxContextWrapper;
import com.squareup.otto.Subscribe;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.service.LongpollService;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    @InjectView(R.id.mainLayout) RelativeLayout mMainLayout;
    @InjectView(R.id.bottomLayout) LinearLayout mBottomLayout;
    @InjectView(R.id.btnSignUp) Button mBtnSignUp;

    /**
     * Image inside the last tour page, toggled by onPageScrolled.
     */
    private ImageView viewImage;

    private boolean socialLogin = false;
    private boolean isTablet=false;

    @InjectView(R.id.indicator_default) CircleIndicator countIndicator;

    private Profile mProfile;
    private Intent locationService;

    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Analytics tracker = new Analytics();
        tracker.sendTracking("Splash screen / tour", SplashActivity.this);

        ButterKnife.inject(this);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // With showBottom set, the bottom bar is hidden and the logged-in redirect is skipped, so
        // the tour shows even for a signed-in user. Otherwise a logged-in user goes to the tablet
        // or phone MainActivity, and with no connected network NetworkDownActivity is launched on
        // top of it.
        if (getIntent().getBooleanExtra("showBottom", false)) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            if (Profile.getInstance(this).isLoggedIn()) {
                if (isTablet) {
                    startActivity(new Intent(this, io.elteren.liana.tablet.MainActivity.class));
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }

                if(!isNetworkAvailable()){
                    Intent i=new Intent(this,NetworkDownActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
                // finish() does not end onCreate, so the setup below still runs for this instance
                // before it is destroyed.
                finish();
            }
        }

        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        locationService = new Intent(this, LocationService.class);
        // From Android M location needs a runtime grant before the service starts; older versions
        // grant it at install, so the service starts directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           checkLocationServicesPermission();
        } else {
            startService(locationService);
        }

        mProfile = Profile.getInstance(this);
        mBtnSignUp.setTypeface(LianaApp.fontLight);

        ParallaxContainer parallaxContainer = (ParallaxContainer) findViewById(R.id.parallax_container);
        parallaxContainer.setLooping(false);
        // Four page layouts become the tour pages; with looping off the pager stops at the first
        // and last page.
        parallaxContainer.setupChildren(getLayoutInflater(), new int[]{R.layout.parallax_0, R.layout.parallax_view_1, R.layout.parallax_view_2, R.layout.parallax_view_3});
        viewImage = (ImageView) parallaxContainer.getChildAt(4).findViewById(R.id.third);
        parallaxContainer.setOnPageChangeListener(this);
        //Set up circle indicator
        countIndicator.setViewPager(parallaxContainer.getViewPager());
        countIndicator.setOnPageChangeListener(parallaxContainer);

        stopService(new Intent(this, LongpollService.class));

        // Copies the interest array into a list for the profile; a failed request leaves the
        // stored list as it was.
        LianaApp.apiClient.getInterests(new Callback<Interest[]>() {
            @Override
            public void success(Interest[] interests, Response response) {
                ArrayList<Interest> items = new ArrayList<>();
                for (Interest i : interests) {
                    items.add(i);
                }

                mProfile.setInterestsList(items);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        measureWidth();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so the null test must
     * come before isConnected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the location request code is handled; a denial or an empty result starts
            // nothing, and the service stays off until a later onResume finds the permission
            // granted.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                    // Granted, but both GPS and network providers are off: the dialog offers the
                    // location settings screen, and the service is started right after without
                    // waiting for the user's answer.
                    if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // notify user
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage(R.string.alert_enable_location);
                        dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(myIntent);
                            }
                        });
                        dialog.setNegativeButton(R.string.Cancel, null);
                        dialog.create().show();
                    }

                    startService(locationService);

                }
                return;
            }
        }
    }

    private void checkLocationServicesPermission() {
        // Already granted starts the service at once. If a rationale is due, a non-cancelable
        // dialog is shown and its OK button issues the request; otherwise the request is issued
        // directly. Both request paths answer through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.alert_enable_permission);
                dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(SplashActivity.this,
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setCancelable(false);
                dialog.create().show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            startService(locationService);
            // Permission has already been granted
        }
    }

    @OnClick(R.id.btnSignUp)
    void signup() {
        Intent i = new Intent(getApplicationContext(), SignUpActivity.class);
        startActivity(i);
        if (isTablet) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    @OnClick(R.id.btnLogin)
    void login() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        if (isTablet) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    @OnClick(R.id.btnPrivacyPolicy)
    void privacyPolicy() {
        Intent i = new Intent(this, PrivacyActivity.class);
        startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Done in attachBaseContext, which runs before onCreate, so every layout inflation in this
        // activity goes through the ParallaxContextWrapper.
        super.attachBaseContext(new ParallaxContextWrapper(newBase));
    }

    /**
     * position is the index of the leftmost visible page. Swiping back from page 3 makes it 2 at
     * once and hides the image, while swiping forward from page 2 keeps it at 2 until page 3 fully
     * settles and the image appears.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Show the image only while on the last tour page
        if (position == 3) {
            viewImage.setVisibility(View.VISIBLE);
        } else {
            viewImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Leaving the foreground stops the location service and the bus subscription; onResume
     * restores both, so location events reach onLocationChanged only while the activity is
     * visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        stopService(locationService);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);

        // On M and later the service restarts only if permission is already granted; startService
        // on a running service creates no new instance, it just delivers another start command.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                startService(locationService);
        }
        } else {
            startService(locationService);
        }
    }

    /**
     * Stores mMainLayout's width in the profile once layout has run, since getWidth is 0 before
     * that. The listener is never removed, so every later layout pass stores the width again.
     */
    public void measureWidth(){
        ViewTreeObserver vto = mMainLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Profile profile=Profile.getInstance(getApplicationContext());
                profile.setDeviceWidth(mMainLayout.getWidth());
            }
        });
    }

    /**
     * Delivered through the Otto bus while registered. The profile keeps the location adjusted by
     * Utils.getLocationWithDeviation, as strings. For logged-in users the server receives the
     * unadjusted coordinates, longitude first, and its reply is ignored.
     */
    @Subscribe public void onLocationChanged(android.location.Location location) {
        Location loc = Utils.getLocationWithDeviation(location, mProfile.getLocationDeviation());
        mProfile.setLatitude(String.valueOf(loc.getLatitude()));
        mProfile.setLongitude(String.valueOf(loc.getLongitude()));

        if (mProfile.isLoggedIn()) {
            LianaApp.apiClient.sendUserLocation(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), new Callback<General>() {
                @Override
                public void success(General general, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
