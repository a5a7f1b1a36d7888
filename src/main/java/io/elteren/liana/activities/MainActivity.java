/*
 * Hosts the phone's main tabs and connects the app's background work to the UI. onCreate runs at
 * most one onboarding step, GCM registration, the interests-catalogue and user fetches, and the
 * location permission flow, then builds the pager, whose tab bar follows the selected page.
 * Services are tied to lifecycle callbacks: the internet service runs from onStart to onStop, the
 * longpoll service and the Otto bus registration from onResume to onPause, and the background
 * location service is stopped in onDestroy. While registered, bus events update the unread badges
 * and turn location fixes into stored, uploaded and reposted positions. Results from child screens
 * are passed on to NearbyListFragment.
 */
package io.elteren.liana.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.adapters.MainPagerAdapter;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.RefreshBadgeEvent;
import io.elteren.liana.beans.UpdateRadarEvent;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BackgroundLocationService;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.InternetService;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.StartShowCaseDialog;
import io.elteren.liana.views.SupportShowCaseDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Phone main screen: a ViewPager with the nearby list, map and radar, messages, favourites and
 * the own profile, and a tab bar with the unread badge and the settings button.
 */
public class MainActivity extends AppCompatActivity implements Callback<User> {

    /**
     * Log tag for the Play Services and GCM messages.
     */
    private static final String TAG = "LIANA_MAIN";

    /**
     * Request codes for startActivityForResult. REQUEST_USER_PROFILE, FILTER, EDIT_PROFILE and
     * SETTINGS are the codes onActivityResult forwards to the nearby list; INTERESTS is used here
     * but is not forwarded.
     */
    private static final int REQUEST_USER_PROFILE = 100;
    private static final int FILTER = 200;
    private static final int INTERESTS = 300;
    private static final int EDIT_PROFILE = 400;
    private static final int SETTINGS = 500;
    /**
     * Request code that onRequestPermissionsResult matches for the fine-location request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    /**
     * Preference keys read in getRegistrationId: the stored GCM id, and the versionCode it was
     * stored for.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Sender id passed to GoogleCloudMessaging.register in registerInBackground.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code given to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Used to check whether the GPS and network providers are enabled, both in onCreate and after
     * a permission grant.
     */
    private LocationManager locationManager;
    /**
     * LongpollService intent, started in onResume and stopped in onPause.
     */
    private Intent serviceIntent;
    /**
     * InternetService intent, started in onStart and stopped in onStop.
     */
    private Intent internetService;
    /**
     * BackgroundLocationService intent, started once location permission is available and stopped
     * in onDestroy.
     */
    private Intent backgroundLocationService;
    private ViewPager mPager;
    private MainPagerAdapter mPagerAdapter;
    /**
     * The tab buttons, indexed like the pages of MainPagerAdapter.
     */
    private TextView[] mTabs;
    /**
     * Tab-bar unread counter; showBadge hides it when the count is zero or less.
     */
    private TextView mBadge;
    /**
     * Profile singleton that holds the onboarding flags, the interests, the user, the coordinates
     * and the location deviation used throughout this class.
     */
    private Profile mProfile;
    /**
     * Set in onCreate only when checkPlayServices succeeds; registerInBackground creates it itself
     * if it is still null.
     */
    private GoogleCloudMessaging mGcm;
    /**
     * The stored id, or "" when none is stored or it is stale; registerInBackground overwrites it
     * from its worker thread.
     */
    private String mRegistrationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPager = (ViewPager) findViewById(R.id.pager);
        mBadge = (TextView) findViewById(R.id.badge);
        mTabs = new TextView[]{
                (TextView) findViewById(R.id.navNearby),
                (TextView) findViewById(R.id.navMap),
                (TextView) findViewById(R.id.navMessages),
                (TextView) findViewById(R.id.navFavorites),
                (TextView) findViewById(R.id.navProfile)};
        // Each service intent is built once and reused, so every stopService call targets the same
        // component that the matching startService started.
        serviceIntent = new Intent(this, LongpollService.class);
        internetService = new Intent(this, InternetService.class);
        backgroundLocationService = new Intent(this, BackgroundLocationService.class);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        //turn on Location - Network
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Shown only when the network and GPS providers are both off; either one being on is
            // enough. OK opens the system location settings and Cancel only dismisses.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.alert_enable_location)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null).create().show();
        }

        // The onboarding branches below are exclusive, so each launch shows at most one step,
        // chosen by the Profile flags.
        mProfile = Profile.getInstance(this);
        // Onboarding runs in order across launches, as on tablets: the tour first, then the invite
        // reminder, then the interests reminder.
        if (mProfile.isFirstTime()) {
            // First step of the tour: StartShowCaseDialog calls goToNearby().
            StartShowCaseDialog dialog = StartShowCaseDialog.newInstance();
            // Not cancelable, so the back key or an outside tap cannot skip the tour.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "start_dialog");
        } else if (mProfile.isSecondTime()) {
            // Both buttons move the flags from the second step to the third, so this reminder
            // appears once and the interests reminder can follow on a later launch.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.alert_inviting_friends)
                    .setPositiveButton(R.string.invite, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MainActivity.this, InviteFriendsActivity.class));
                            mProfile.setSecondTime(false);
                            mProfile.setThirdTime(true);
                        }
                    })
                    .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mProfile.setSecondTime(false);
                            mProfile.setThirdTime(true);
                        }
                    })
                    .create().show();
        } else if (mProfile.isThirdTime()) {
            // A user who already has at least one interest skips the reminder and the step is
            // cleared silently; a null set and an empty set both count as none.
            if (mProfile.getInterests() != null && mProfile.getInterests().size() != 0)
                mProfile.setThirdTime(false);
            else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.reminder)
                        .setMessage(R.string.alert_select_interests)
                        .setPositiveButton(R.string.alert_edit_interests, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The interests screen reads "third" as a string, like the tablet
                                // fragment does.
                                Intent i = new Intent(MainActivity.this, SignUpInterestsActivity.class);
                                i.putExtra("third", "true");
                                // Started under INTERESTS, whose result onActivityResult does not
                                // pass on to the nearby list.
                                startActivityForResult(i, INTERESTS);
                                // Cleared as soon as the screen is opened, whether or not the user
                                // finishes choosing interests.
                                mProfile.setThirdTime(false);
                            }
                        })
                        .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing also clears the step, so the reminder never repeats.
                                mProfile.setThirdTime(false);
                            }
                        })
                        .create().show();
            }
        }

        // On failure checkPlayServices has already shown a dialog or finished the activity; GCM
        // setup runs only when it reports success.
        if (checkPlayServices()) {
            mGcm = GoogleCloudMessaging.getInstance(this);
            mRegistrationId = getRegistrationId(this);

            // An id that is missing, or was stored for another app version, triggers a new
            // registration off the main thread.
            if (mRegistrationId.isEmpty())
                registerInBackground();
        } else
            Log.i(TAG, "No valid Google Play Services APK found.");

        // Fetched only when Profile has no cached catalogue. The response array is copied into a
        // list and stored; a failure leaves it null, so the next onCreate tries again.
        if (mProfile.getInterestsList() == null) {
            LianaApp.apiClient.getInterests(new Callback<Interest[]>() {
                @Override
                public void success(Interest[] interests, Response response) {
                    ArrayList<Interest> items = new ArrayList<>();
                    for (Interest interest : interests)
                        items.add(interest);
                    mProfile.setInterestsList(items);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

        // This activity is the callback: success stores the returned user in Profile, and a
        // failure changes nothing.
        LianaApp.apiClient.getUser(this);

        // Runtime permission checks apply from API 23 (M); on earlier versions location is granted
        // at install time, so the service starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkLocationServicesPermission();
        else
            startService(backgroundLocationService);

        // All five pages stay alive, so results reach the nearby list and location events reach
        // the radar and the profile tab whichever page is shown.
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // The limit is the page count minus one: with 5 pages the limit is 4, which keeps every
        // page within reach of any current page.
        mPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
        mPager.setAdapter(mPagerAdapter);
        // Swipes and tab taps both end up here, so the keyboard and the tab highlight are handled
        // in one place.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
                selectTab(position);
            }
        });
        for (int i = 0; i < mTabs.length; i++) {
            // Copied into a final local, so each listener captures its own index, which is used
            // directly as the page number.
            final int position = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
        }
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings();
            }
        });
        // The listener does not fire for the page the pager starts on, so the first highlight is
        // set by hand.
        selectTab(mPager.getCurrentItem());
    }

    /**
     * The current tab is activated and disabled, the others are enabled, as on tablets.
     */
    private void selectTab(int position) {
        // A disabled view takes no clicks, so tapping the current tab does nothing. The current
        // tab is white and the others use blue_lighten.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setActivated(i == position);
            mTabs[i].setEnabled(i != position);
            mTabs[i].setTextColor(getResources().getColor(i == position ? R.color.white : R.color.blue_lighten));
        }
    }

    /**
     * Second step of the first-run tour (from StartShowCaseDialog): shows the nearby list and
     * offers the support user's profile.
     */
    public void goToNearby() {
        // NEARBY is the adapter's page constant. The next tour dialog uses the framework fragment
        // manager, like the first one.
        mPager.setCurrentItem(MainPagerAdapter.NEARBY);
        SupportShowCaseDialog dialog = SupportShowCaseDialog.newInstance();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "nearby_dialog");
    }

    void settings() {
        // The analytics event is sent before the screen opens; a RESULT_OK from settings reaches
        // the nearby list through onActivityResult.
        new Analytics().sendEvent("Settings", "Main", this);
        hideKeyboard();
        startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The longpoll service and the bus registration live only between onResume and onPause.
        startService(serviceIntent);
        hideKeyboard();
        // Checked again on every resume, so a Play Services problem that appears while the app is
        // in the background shows its dialog, or finishes the activity, here.
        checkPlayServices();
        BusProvider.getInstance().register(this);
        // Refetched on every resume, because Longpoll events posted while this activity was off
        // the bus were never delivered to it.
        setBadge();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopService(serviceIntent);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onStart() {
        // Runs while the activity is visible, including while it is paused behind a dialog.
        startService(internetService);
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopService(internetService);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // If the permission was refused the service never started, and stopService then simply
        // returns false.
        stopService(backgroundLocationService);
        super.onDestroy();
    }

    public void setBadge() {
        // Asks the server for the undelivered count. Success updates both the launcher icon badge
        // and the tab badge; a failure leaves both unchanged.
        LianaApp.apiClient.getUndeliveredCount(new Callback<Longpoll>() {
            @Override
            public void success(Longpoll longpoll, Response response) {
                ShortcutBadger.with(MainActivity.this).count(longpoll.getUndeliveredCount());
                showBadge(longpoll.getUndeliveredCount());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void showBadge(int count) {
        // For example, a count of 3 shows "3", while 0 hides the label.
        if (count > 0) {
            mBadge.setVisibility(View.VISIBLE);
            mBadge.setText("" + count);
        } else
            mBadge.setVisibility(View.GONE);
    }

    @Subscribe
    public void gotCount(Longpoll longpoll) {
        // The same update as in setBadge, but the count comes in a bus event rather than from a
        // request.
        ShortcutBadger.with(getApplicationContext()).count(longpoll.getUndeliveredCount());
        showBadge(longpoll.getUndeliveredCount());

        if (longpoll.getUndeliveredCount() > 0) {
            // A new player is created and started for every positive count, on the music stream;
            // the listener from Utils is attached after start.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.liana_alert_android);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.start();
            mp.setOnCompletionListener(Utils.RELEASE_PLAYER);
        }
    }

    @Subscribe
    public void refreshBadge(RefreshBadgeEvent event) {
        // Events with refresh set to false are ignored.
        if (event.isRefresh())
            setBadge();
    }

    /**
     * A fix from LocationService: the deviated position is stored and sent, then posted for the
     * radar (UpdateRadarEvent) and the own profile tab (beans.Location).
     */
    @Subscribe
    public void gotLocation(Location loc) {
        // The raw fix is shifted by the profile's deviation setting first; after this, only the
        // shifted location is stored, sent or posted.
        Location locationWithDeviation = Utils.getLocationWithDeviation(loc, mProfile.getLocationDeviation());
        // Profile keeps its coordinates as strings.
        mProfile.setLatitude(String.valueOf(locationWithDeviation.getLatitude()));
        mProfile.setLongitude(String.valueOf(locationWithDeviation.getLongitude()));

        // sendUserLocation takes longitude before latitude.
        LianaApp.apiClient.sendUserLocation(String.valueOf(locationWithDeviation.getLongitude()), String.valueOf(locationWithDeviation.getLatitude()), new Callback<General>() {
            // The upload result is ignored in both cases.
            @Override
            public void success(General general, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        // Both events take latitude first, unlike sendUserLocation.
        BusProvider.getInstance().post(new UpdateRadarEvent(locationWithDeviation.getLatitude(), locationWithDeviation.getLongitude()));
        BusProvider.getInstance().post(new io.elteren.liana.beans.Location(locationWithDeviation.getLatitude(), locationWithDeviation.getLongitude()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The nearby list and its adapter start these through this activity; the list handles
        // them.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_USER_PROFILE || requestCode == FILTER
                || requestCode == EDIT_PROFILE || requestCode == SETTINGS)) {
            // getFragments can return null before any fragment has been added.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    // Only NearbyListFragment instances receive the result; other fragments never
                    // see these codes.
                    if (f instanceof NearbyListFragment)
                        f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void success(User user, Response response) {
        // Reply to the getUser call made in onCreate.
        mProfile.storeUser(user);
    }

    @Override
    public void failure(RetrofitError error) {
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the location request is handled. An empty grantResults array (a cancelled request)
        // or a denial leaves the background service stopped.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission granted but both providers off, the settings prompt
                    // appears; the service is started either way.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(R.string.alert_enable_location)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, null).create().show();
                    }
                    startService(backgroundLocationService);
                }
                break;
        }
    }

    /**
     * Three outcomes: if the permission is already granted, the service starts at once; if the
     * user denied it before, an explanation dialog makes the request when OK is pressed; otherwise
     * the system prompt is requested directly. Grants come back through
     * onRequestPermissionsResult.
     */
    private void checkLocationServicesPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.alert_enable_permission)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                                // The request is made before the dismiss; the explanation dialog
                                // cannot be cancelled, so OK is the only way out.
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            } else
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
        } else
            startService(backgroundLocationService);
    }

    /**
     * A recoverable error shows Google's dialog, an unrecoverable one finishes the activity; both
     * return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog's result comes back under PLAY_SERVICES_RESOLUTION_REQUEST, which
                // onActivityResult does not handle.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported");
                // Finishing here ends the main screen entirely on devices without usable Play
                // Services.
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The stored GCM registration id, or "" when there is none or the app version changed. It is
     * kept in SplashActivity's preferences, as on tablets.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A missing version reads as Integer.MIN_VALUE. For example, an id saved under versionCode
        // 12 is discarded once the app reports 13.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion(context)) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Looking up this app's own package is not expected to fail, so the checked exception is
     * rethrown as an unchecked one.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * register() blocks on the network, so it runs off the main thread; the new id is sent to the
     * server and the reply is ignored.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }
                    // register blocks until GCM returns an id or throws IOException; on an
                    // exception the server is not updated and mRegistrationId keeps its old value.
                    mRegistrationId = mGcm.register(SENDER_ID);

                    LianaApp.apiClient.updatePushToken(mRegistrationId, new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
}
