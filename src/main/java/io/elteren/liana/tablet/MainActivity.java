/*
 * Runs the tablet main screen, which keeps one of four list panes (settings, favorites, messages,
 * nearby) visible in listFrame and swaps the pane in detailsFrame to match. onCreate builds all
 * panes in one transaction. It also shows launch-stage reminders kept in Profile, starts GCM
 * registration, the location permission check and the background location service, and fetches the
 * user and the interests catalog. Each tab handler marks its tab activated and disabled, and the
 * messages and favorites handlers choose a chat or empty pane from position ids remembered from
 * bus events. Between onResume and onPause the activity listens on the Otto bus for badge counts
 * and locations and keeps the long-poll service running; onActivityResult forwards certain request
 * codes to matching fragments.
 */
package io.elteren.liana.tablet;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationRequest;
import com.squareup.otto.Subscribe;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.adapters.MainPagerAdapter;
import io.elteren.liana.beans.FavoritesPositionEvent;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.MessagesPositionEvent;
import io.elteren.liana.beans.RefreshBadgeEvent;
import io.elteren.liana.beans.UsersList;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.fragments.FavoritesFragment;
import io.elteren.liana.fragments.InviteContactsGplusFragment;
import io.elteren.liana.fragments.MapRadarFragment;
import io.elteren.liana.fragments.MessagesFragment;
import io.elteren.liana.fragments.NearbyListFragment;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BackgroundLocationService;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.InternetService;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.MapDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements Callback<User> so the activity itself can be handed to getUser in onCreate; success
 * and failure below receive that request's outcome.
 */
public class MainActivity extends AppCompatActivity implements Callback<User>{

    protected GoogleApiClient mGoogleApiClient;
    protected String mLastUpdateTime;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    protected Boolean mRequestingLocationUpdates;
    /**
     * Thirty minutes in milliseconds is 1000 * 60 * 30 = 1,800,000, and the fastest interval is
     * half of that, 900,000 ms.
     */
    static final public long UPDATE_INTERVAL_30_MINUTES = 1000 * 60 * 30;
    static final public long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_30_MINUTES / 2;

    private static final String TAG = "LIANA_MAIN";

    private LocationManager locationManager;
    private Intent serviceIntent;
    private Intent internetService;
    private TextView mBadge;
    private ImageView navMap;
    private ImageView navFavorites;
    private ImageView navMessages;
    private ImageView navSettings;
    private MapRadarFragment mapFragment;
    private NearbyListFragment nearbyFragment;
    private SettingsFragment settingsFragment;
    private FavoritesFragment favoritesFragment;
    private MessagesFragment messagesFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private MainPagerAdapter mPagerAdapter;
    private Profile mProfile;
    private static final int INTERESTS = 300;
    /**
     * Request codes that onActivityResult compares against to decide which fragment receives a
     * result.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int REQUEST_USER_PROFILE = 100;
    private static final int FILTER = 200;
    private static final int SETTINGS = 500;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    private boolean resolvingError = false;
    /**
     * Set to System.currentTimeMillis() each time the server accepts a location upload in
     * gotLocation; 0 until the first success.
     */
    private long updateTime = 0L;
    /**
     * User last passed to goToChris, kept so that chatChris can open a chat with the same user;
     * null until goToChris runs, and chatChris does nothing while it is null.
     */
    private User chris = null;
    private GoogleCloudMessaging mGcm;
    private MyProfileFragment myProfileFragment;
    private static final int REQUEST_RESOLVE_ERROR = 1010;
    private String mRegistrationId;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Passed to mGcm.register in registerInBackground to obtain a registration id.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * User id of the conversation to open when the messages tab is shown. It is set from
     * MessagesPositionEvent, from the "user_id" extra of a notification intent or from
     * onNewIntent. An empty value makes messages() show the empty messages pane.
     */
    private String messagesPositionID = "";
    /**
     * User id of the favorite to open when the favorites tab is shown, set only from
     * FavoritesPositionEvent; empty makes favorites() show the empty favorites pane.
     */
    private String favoritesPositionID = "";

    public String getMessagesPositionID() {
        return messagesPositionID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole screen, panes and dialogs, is built below on every creation, so none of the
        // fragments saved before a recreation is restored: each would come back beside its new
        // twin under the same tag, and this support library does not keep which lists were hidden.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Injection only sets the click listeners on the four navigation controls; it keeps no
        // references, so the controls are looked up again below to toggle their state.
        ButterKnife.inject(this);
        navMap = (ImageView)findViewById(R.id.navMap);
        navFavorites = (ImageView)findViewById(R.id.navFavorites);
        navMessages = (ImageView)findViewById(R.id.navMessages);
        navSettings = (ImageView)findViewById(R.id.btnSettings);
        mBadge = (TextView)findViewById(R.id.badge);
        serviceIntent = new Intent(this, LongpollService.class);
        internetService = new Intent(this,InternetService.class);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        //turn on Location - Network
        if(!locationManager .isProviderEnabled(LocationManager.NETWORK_PROVIDER )&& !locationManager .isProviderEnabled(LocationManager.GPS_PROVIDER )){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.alert_enable_location)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myIntent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        }
                    })
                    .setNegativeButton(R.string.Cancel,null).create().show();
        }

        mProfile = Profile.getInstance(this);
        // The launch stages are checked in order and at most one prompt appears per creation.
        // First time shows the map dialog; second time offers inviting friends; third time asks
        // for interests unless some are already saved.
        if(mProfile.isFirstTime()) {
            //show the map dialog on first launch
            // The dialog is shown through the framework fragment manager, not the support manager
            // that every other transaction here uses.
            MapDialog dialog = MapDialog.newInstance();
            // The dialog cannot be dismissed with back or an outside touch, so the user has to
            // finish it from its own controls.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(),"map_dialog");
        }
        else if(mProfile.isSecondTime()) {
            //show an alert about inviting friends
            AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.reminder)
                .setMessage(R.string.alert_inviting_friends)
                .setPositiveButton(R.string.invite, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentTransaction ft = getSupportFragmentManager()
                                .beginTransaction();
                        //All animations must be set before adding or replacing fragments
                        ft.setCustomAnimations(R.anim.enter_from_right,
                                0,
                                0,
                                R.anim.exit_to_right);
                        // Added over the current details pane and put on the back stack, so back
                        // removes the invite pane and returns to what was there.
                        ft.add(R.id.detailsFrame, new InviteFriendsFragment(),"invite");
                        ft.addToBackStack("invite");
                        ft.commit();
                        // Either button moves the profile from the second to the third stage, so
                        // the next creation takes the interests branch.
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
                .create();
            alert.show();
        }
        else if(mProfile.isThirdTime()) {

            // A null list and an empty list both count as no interests; if some exist, the third
            // stage is cleared silently with no dialog.
            if(mProfile.getInterests() != null && mProfile.getInterests().size() != 0)
                mProfile.setThirdTime(false);
            else {
                //show an alert about selecting the interests
                AlertDialog alert = new AlertDialog.Builder(this)
                                .setTitle(R.string.reminder)
                                .setMessage(R.string.alert_select_interests)
                                .setPositiveButton(R.string.alert_edit_interests, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        // The interests pane receives "third" as the string
                                        // "true", not as a boolean.
                                        bundle.putString("third","true");
                                        Fragment interestsFragment = new InterestsFragment();
                                        interestsFragment.setArguments(bundle);
                                        //All animations must be set before adding or replacing fragments
                                        ft.setCustomAnimations(R.anim.enter_from_right,
                                                0,
                                                0,
                                                R.anim.exit_to_right);
                                        ft.add(R.id.detailsFrame, interestsFragment,"interests");
                                        ft.addToBackStack("interests");
                                        ft.commit();
                                        mProfile.setThirdTime(false);
                                    }
                                })
                                .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mProfile.setThirdTime(false);
                                    }
                                })
                                .create();
                alert.show();
            }
        }

        // When Play Services is missing, GCM setup is skipped, but the rest of onCreate still
        // runs; checkPlayServices may already have shown an error dialog or called finish().
        if(checkPlayServices()) {
            mGcm = GoogleCloudMessaging.getInstance(this);
            mRegistrationId = getRegistrationId(this);

            // getRegistrationId returns "" both when nothing is stored and when the stored id was
            // saved under another app version, so either case triggers a new registration.
            if(mRegistrationId.isEmpty())
                registerInBackground();
        } else
            Log.i(TAG, "No valid Google Play Services APK found.");

        // The interests catalog is fetched only when none is cached; on failure nothing is stored,
        // so the next creation tries again.
        if(mProfile.getInterestsList() == null) {
            LianaApp.apiClient.getInterests(new Callback<Interest[]>() {
                @Override
                public void success(Interest[] interests, Response response) {

                    ArrayList<Interest> items = new ArrayList<>();

                    // The array is copied into a list, so a reply with no interests stores an
                    // empty list rather than null and no refetch follows.
                    for(Interest interest:interests)
                        items.add(interest);

                    mProfile.setInterestsList(items);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

        // The activity is the callback: success stores the returned user in Profile, and failure
        // is ignored.
        LianaApp.apiClient.getUser(this);
        mLastUpdateTime = "";
        mRequestingLocationUpdates = true;
        // Check that the user hasn't revoked permissions by going to Settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkLocationServicesPermission();
        else {
            startService(new Intent(this, BackgroundLocationService.class));
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // All panes are created anew here; the tab handlers later find the four list panes by the
        // tags given below.
        nearbyFragment = new NearbyListFragment();
        mapFragment = new MapRadarFragment();
        messagesFragment = new MessagesFragment();
        favoritesFragment = new FavoritesFragment();
        settingsFragment = new SettingsFragment();
        myProfileFragment = new MyProfileFragment();
        // The map is the default details pane; in the notification branch the replace below
        // removes it again within this same transaction.
        fragmentTransaction.add(R.id.detailsFrame, mapFragment);
        // The current tab is activated and disabled so that tapping it again does nothing; every
        // tab handler sets this pattern for its own tab.
        navMap.setActivated(true);
        navMap.setEnabled(false);
        // An intent carrying "gcm" true comes from a message notification and opens the messages
        // tab with that sender's chat; any other intent opens the nearby list beside the map.
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("gcm", false)) {
            if(getIntent().getExtras().getBoolean("gcm", false)) {

                messagesPositionID = getIntent().getStringExtra("user_id");
                hideKeyboard();

                navSettings.setActivated(false);
                navMessages.setActivated(true);
                navMap.setActivated(false);
                navFavorites.setActivated(false);
                navSettings.setEnabled(true);
                navMessages.setEnabled(false);
                navMap.setEnabled(true);
                navFavorites.setEnabled(true);

                // Every conversation whose partner id matches the notification's "user_id",
                // ignoring case, is marked selected and gets a chat pane. Name and avatar come
                // from the intent extras here, not from the stored conversation. When nothing
                // matches, the map stays as the details pane.
                ArrayList<Message> messages = (ArrayList<Message>) DatabaseUtils.getInstance().getConversations();

                Bundle bundle = new Bundle();
                if(messages != null && messages.size() > 0 && !messagesPositionID.equalsIgnoreCase("")) {

                    for (Message m : messages) {
                        if (m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {
                            m.setSelected(true);

                            bundle.putString("user_id", getIntent().getStringExtra("user_id"));
                            bundle.putString("display_name", getIntent().getStringExtra("display_name"));
                            bundle.putString("avatar_url", getIntent().getStringExtra("avatar_url"));
                            ChatFragment chatFragment = new ChatFragment();
                            chatFragment.setArguments(bundle);

                            fragmentTransaction.replace(R.id.detailsFrame, chatFragment);
                        }
                    }

                    // Passes the id to the messages list so it can highlight that conversation.
                    messagesFragment.setMessagesPositionID(messagesPositionID);
                }
                else {
                    EmptyMessagesFragment emptyMessagesFragment = new EmptyMessagesFragment();
                    fragmentTransaction.replace(R.id.detailsFrame, emptyMessagesFragment);
                }
                // As in the tab handlers, the message list is shown and the other lists hidden:
                // the support library's transition pass makes the fragment added last active
                // first, so its view lies at the bottom of the container.
                fragmentTransaction.add(R.id.listFrame, settingsFragment, "SETTINGS");
                fragmentTransaction.add(R.id.listFrame, favoritesFragment, "FAVORITES");
                fragmentTransaction.add(R.id.listFrame, nearbyFragment, "NEARBY");
                fragmentTransaction.add(R.id.listFrame, messagesFragment, "MESSAGES");
                fragmentTransaction.hide(settingsFragment).hide(favoritesFragment).hide(nearbyFragment);
            }
        }
        else {
            // A normal launch shows the nearby list and hides the other three.
            fragmentTransaction.add(R.id.listFrame, settingsFragment, "SETTINGS");
            fragmentTransaction.add(R.id.listFrame, favoritesFragment, "FAVORITES");
            fragmentTransaction.add(R.id.listFrame, messagesFragment, "MESSAGES");
            fragmentTransaction.add(R.id.listFrame, nearbyFragment, "NEARBY");
            fragmentTransaction.hide(settingsFragment).hide(favoritesFragment).hide(messagesFragment);
        }

        // A single commit applies the map, the four tagged lists and their visibility together;
        // the tab handlers rely on all four tags being present.
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Only the location request is handled. A cancelled request (empty results) or a denial
        // starts no service and asks nothing further.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Even with permission granted, both providers being off brings the settings
                    // prompt; the service below starts whichever button is chosen.
                    if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !locationManager .isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
                        new AlertDialog.Builder(MainActivity.this)
                                        .setMessage(R.string.alert_enable_location)
                                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent myIntent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(myIntent);
                                            }
                                        })
                                        .setNegativeButton(R.string.Cancel,null).create().show();
                    }

                    startService(new Intent(this, BackgroundLocationService.class));
                }
                break;
        }
    }

    /**
     * Has three outcomes. Permission already granted starts the location service now. If a
     * rationale is due, a dialog that cannot be cancelled asks first and OK then requests the
     * permission. Otherwise the permission is requested directly. In the last two cases
     * onRequestPermissionsResult receives the answer.
     */
    private void checkLocationServicesPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                    .setMessage(R.string.alert_enable_permission)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            }
            else
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);

            // MY_PERMISSIONS_REQUEST_LOCATION is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }
        else
            startService(new Intent(this, BackgroundLocationService.class));
    }

    /**
     * A new intent, for instance from a notification while the activity exists, replaces the
     * stored one so later getIntent calls see its extras; it then switches to the messages tab
     * with its "user_id".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        messagesPositionID = getIntent().getStringExtra("user_id");
        messages();
    }

    /**
     * Shows the messages list and picks the details pane. If conversations exist and a position id
     * is set, the matching conversation is opened in a chat. Otherwise the empty messages pane is
     * shown.
     */
    @OnClick(R.id.navMessages)
    void messages() {
        hideKeyboard();
        new Analytics().sendEvent("Chat history", "Main", this);

        navSettings.setActivated(false);
        navMessages.setActivated(true);
        navMap.setActivated(false);
        navFavorites.setActivated(false);
        navSettings.setEnabled(true);
        navMessages.setEnabled(false);
        navMap.setEnabled(true);
        navFavorites.setEnabled(true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Conversations are read from the local database on each tap, so the selection flags below
        // apply to fresh objects.
        ArrayList<Message> messages = (ArrayList<Message>) DatabaseUtils.getInstance().getConversations();

        Bundle bundle = new Bundle();
        if(messages != null && messages.size() > 0 && !messagesPositionID.equalsIgnoreCase("")) {

            // Example: partners "A" and "B" with position id "b" select B, clear A and open B's
            // chat. With an id matching no partner, all flags are cleared and the details pane
            // stays as it was.
            for(Message m:messages) {

                if(m.getWith().get_id().equalsIgnoreCase(messagesPositionID)) {

                    m.setSelected(true);
                    // Unlike the notification path in onCreate, name and avatar come from the
                    // stored conversation.
                    bundle.putString("user_id", m.getWith().get_id());
                    bundle.putString("display_name", m.getWith().getDisplayName());
                    bundle.putString("avatar_url", m.getWith().getAvatarUrl());
                    ChatFragment chatFragment = new ChatFragment();
                    chatFragment.setArguments(bundle);
                    ft.replace(R.id.detailsFrame, chatFragment);

                }
                else
                    m.setSelected(false);
            }
        }
        else {
            EmptyMessagesFragment emptyMessagesFragment = new EmptyMessagesFragment();
            ft.replace(R.id.detailsFrame, emptyMessagesFragment);
        }

        ft.hide(getSupportFragmentManager().findFragmentByTag("SETTINGS"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("FAVORITES"));
        ft.show(getSupportFragmentManager().findFragmentByTag("MESSAGES"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("NEARBY"));

        ft.commit();

        // The list is given the position id only when the current intent came from a notification;
        // plain tab taps leave its highlight alone.
        if(getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("gcm", false)) {
                messagesFragment.setMessagesPositionID(messagesPositionID);
            }
        }
    }

    /**
     * Shows the favorites list. If favorites exist and a position id is set, the matching favorite
     * is opened in a chat; otherwise the empty favorites pane is shown.
     */
    @OnClick(R.id.navFavorites)
    void favorites() {
        hideKeyboard();
        new Analytics().sendEvent("Favorites list", "Main", this);

        navSettings.setActivated(false);
        navMessages.setActivated(false);
        navMap.setActivated(false);
        navFavorites.setActivated(true);
        navSettings.setEnabled(true);
        navMessages.setEnabled(true);
        navMap.setEnabled(true);
        navFavorites.setEnabled(false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A null list and an empty list both end in the empty favorites pane.
        if(mProfile.getFavorites() != null) {
            ArrayList<UsersList> favorites = mProfile.getFavorites();
            if(favorites.size() > 0 && !favoritesPositionID.equalsIgnoreCase("")) {
                try {
                    Bundle bundle = new Bundle();
                    // Sorts by display name with String.compareTo, which is case-sensitive, so
                    // "Zoe" comes before "adam".
                    Collections.sort(favorites,new Comparator<UsersList>() {

                        @Override
                        public int compare(UsersList lhs, UsersList rhs) {
                            return lhs.displayName.compareTo(rhs.displayName);
                        }
                    });
                    for(UsersList u:favorites) {
                        if(u.getId().equalsIgnoreCase(favoritesPositionID)) {
                            bundle.putString("user_id", u.getId());
                            bundle.putString("display_name", u.getDisplayName());
                            bundle.putString("avatar_url", u.getAvatarUrl());
                            ChatFragment chatFragment = new ChatFragment();
                            chatFragment.setArguments(bundle);
                            ft.replace(R.id.detailsFrame, chatFragment);
                        }
                    }
                } catch (Exception e) {
                    // An exception while sorting or matching is only printed; the transaction
                    // below still commits the tab switch, and any chat pane queued before the
                    // exception remains.
                    e.printStackTrace();
                }
            }
            else {
                EmptyFavoritesFragment emptyFavoritesFragment = new EmptyFavoritesFragment();
                ft.replace(R.id.detailsFrame, emptyFavoritesFragment);
            }
        }
        else {
            EmptyFavoritesFragment emptyFavoritesFragment = new EmptyFavoritesFragment();
            ft.replace(R.id.detailsFrame, emptyFavoritesFragment);
        }

        ft.hide(getSupportFragmentManager().findFragmentByTag("SETTINGS"));
        ft.show(getSupportFragmentManager().findFragmentByTag("FAVORITES"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("MESSAGES"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("NEARBY"));

        ft.commit();
    }

    @Subscribe
    public void rememberPositionMessages(MessagesPositionEvent event) {
        messagesPositionID = event.getUserID();
    }

    @Subscribe
    public void rememberPositionFavorites(FavoritesPositionEvent event) {
        favoritesPositionID = event.getUserID();
    }

    /**
     * Refreshes the badge only when the event asks for it; a false flag is ignored.
     */
    @Subscribe
    public void refreshBadge(RefreshBadgeEvent event) {
        if(event.isRefresh())
            setBadge();
    }


    /**
     * Shows the nearby list and puts a fresh map in the details frame.
     */
    @OnClick(R.id.navMap)
    void map() {
        hideKeyboard();
        new Analytics().sendEvent("Nearby list/Map/Radar", "Main", this);

        navSettings.setActivated(false);
        navMessages.setActivated(false);
        navMap.setActivated(true);
        navFavorites.setActivated(false);
        navSettings.setEnabled(true);
        navMessages.setEnabled(true);
        navMap.setEnabled(false);
        navFavorites.setEnabled(true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The new map is added, not replaced, so the current details pane stays in the container
        // beneath it; mapFragment now refers to this newest instance.
        mapFragment = new MapRadarFragment();
        ft.add(R.id.detailsFrame,mapFragment);

        nearbyFragment.clearSelected();

        ft.hide(getSupportFragmentManager().findFragmentByTag("FAVORITES"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("SETTINGS"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("MESSAGES"));
        ft.show(getSupportFragmentManager().findFragmentByTag("NEARBY"));

        ft.commit();
    }


    /**
     * Shows the settings list and the profile pane.
     */
    @OnClick(R.id.btnSettings)
    void settings() {
        new Analytics().sendEvent("Settings", "Main", this);
        hideKeyboard();
        navSettings.setActivated(true);
        navMessages.setActivated(false);
        navMap.setActivated(false);
        navFavorites.setActivated(false);
        navSettings.setEnabled(false);
        navMessages.setEnabled(true);
        navMap.setEnabled(true);
        navFavorites.setEnabled(true);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The same profile pane instance, created once in onCreate, replaces the details pane on
        // every visit under the tag "profile".
        ft.replace(R.id.detailsFrame, myProfileFragment, "profile");
        ft.show(getSupportFragmentManager().findFragmentByTag("SETTINGS"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("FAVORITES"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("MESSAGES"));
        ft.hide(getSupportFragmentManager().findFragmentByTag("NEARBY"));
        ft.commit();
    }

    /**
     * Long polling and bus delivery run only while the activity is in the foreground; both are
     * undone in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        startService(serviceIntent);
        hideKeyboard();

        // The result is ignored here; the call may still show the Play Services error dialog or
        // finish the activity.
        checkPlayServices();

        // Registration must precede setBadge's reply and any bus posts, since the @Subscribe
        // methods receive nothing while unregistered; setBadge also catches up on counts missed
        // while paused.
        BusProvider.getInstance().register(this);
        setBadge();
    }

    /**
     * Asks the server for the undelivered count and mirrors it on the launcher icon and on the
     * in-app badge. Example: 3 shows "3"; 0 hides the badge and sets the launcher count to 0. The
     * keyboard is hidden whether or not the request succeeds.
     */
    public void setBadge() {
        LianaApp.apiClient.getUndeliveredCount(new Callback<Longpoll>() {
            @Override
            public void success(Longpoll longpoll, Response response) {

                // Retrofit delivers this callback on the main thread, so the badge view can be
                // changed directly.
                ShortcutBadger.with(MainActivity.this).count(longpoll.getUndeliveredCount());

                if(longpoll.getUndeliveredCount() > 0) {
                    mBadge.setVisibility(View.VISIBLE);
                    mBadge.setText(""+longpoll.getUndeliveredCount());
                } else
                    mBadge.setVisibility(View.GONE);

                hideKeyboard();
            }

            @Override
            public void failure(RetrofitError error) {
                hideKeyboard();
            }
        });
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Pushes a profile pane for the given user over the details frame under the back-stack name
     * "profile" and remembers the user for chatChris. The user must have a last coordinate,
     * because its latitude, longitude and seconds-ago are read without a check.
     */
    public void goToChris(User user) {

        chris = user;
        Fragment profileFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name",user.getDisplayName());
        bundle.putString("image",user.getAvatarUrl());
        bundle.putString("country",user.getCountry());
        bundle.putDouble("latitude",user.getLastCoordinate().getCoordinate().getLat());
        bundle.putDouble("longitude",user.getLastCoordinate().getCoordinate().getLng());
        bundle.putDouble("seconds_ago",user.getLastCoordinate().getSecondsAgo());
        bundle.putString("user_id",user.getId());
        bundle.putString("about_me",user.getAboutMe());
        bundle.putBoolean("block",false);
        bundle.putBoolean("flag",false);
        profileFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //All animations must be set before adding or replacing fragments
        ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
        ft.add(R.id.detailsFrame, profileFragment).addToBackStack("profile").commit();
    }

    /**
     * Opens a chat with the user from goToChris above the profile pane, under the back-stack name
     * "chat" that tourEnd pops; it does nothing if goToChris has not run.
     */
    public void chatChris() {
        if (chris != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("user_id", chris.getId());
            bundle.putString("display_name", chris.getDisplayName());
            bundle.putString("avatar_url", chris.getAvatarUrl());
            // The chat pane receives "back" as the string "true", while panes opened from the tab
            // handlers get no such argument.
            bundle.putString("back","true");
            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(bundle);
            //All animations must be set before adding or replacing fragments
            ft.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            ft.add(R.id.detailsFrame, chatFragment);
            ft.addToBackStack("chat");
            ft.commit();
        }
    }

    /**
     * FragmentManager.POP_BACK_STACK_INCLUSIVE pops each named entry and everything above
     * it. Chat sits above profile, so both go.
     */
    public void tourEnd() {
        getSupportFragmentManager().popBackStack("chat",FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // If chatChris never ran, the pop above finds no "chat" entry and does nothing, and this
        // one still removes the profile pane.
        getSupportFragmentManager().popBackStack("profile",FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Mirrors onResume: stopping the long-poll service and unregistering from the bus ends count
     * and location events until the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopService(serviceIntent);
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Receives the undelivered count from the bus. A count above 0 updates both badges and plays
     * an alert unless the details pane is a chat. A count of 0 clears the launcher badge and hides
     * the in-app one.
     */
    @Subscribe
    public void gotCount(Longpoll longpoll) {

        if(longpoll.getUndeliveredCount() > 0) {
            ShortcutBadger.with(getApplicationContext()).count(longpoll.getUndeliveredCount());
            mBadge.setVisibility(View.VISIBLE);
            mBadge.setText(""+longpoll.getUndeliveredCount());

            // The details pane is compared by simple class name, ignoring case, so no sound plays
            // while any ChatFragment is in front.
            if(!getSupportFragmentManager().findFragmentById(R.id.detailsFrame).getClass().getSimpleName().equalsIgnoreCase("ChatFragment")) {
                // Each alert gets its own player; the completion listener set after start handles
                // the player once the sound ends.
                MediaPlayer mp = MediaPlayer.create(this, R.raw.liana_alert_android);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.start();
                mp.setOnCompletionListener(Utils.RELEASE_PLAYER);
            }
        }
        else {
            ShortcutBadger.with(getApplicationContext()).count(longpoll.getUndeliveredCount());
            mBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Result of the getUser call in onCreate; the returned user is stored in Profile.
     */
    @Override
    public void success(User user, Response response) {
        mProfile.storeUser(user);
    }

    /**
     * A failed user fetch is ignored, so Profile keeps whatever user it held before.
     */
    @Override
    public void failure(RetrofitError error) {}

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported");
                // An error the user cannot fix ends the activity; the method still returns false,
                // so the caller continues until the finish takes effect.
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is kept in the splash screen's shared preferences.
        return getSharedPreferences(SplashActivity.class.getSimpleName(),Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Reads versionCode for this app's own package; NameNotFoundException is turned into a
        // RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * GCM register blocks on the network, so it runs in an AsyncTask off the main thread; the id
     * it returns is then sent to the server with updatePushToken.
     */
    private void registerInBackground() {
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }
                    // The new id replaces mRegistrationId; the push-token upload below is itself
                    // asynchronous and ignores both its success and its failure.
                    mRegistrationId = mGcm.register(SENDER_ID);


                    LianaApp.apiClient.updatePushToken(mRegistrationId, new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {}

                        @Override
                        public void failure(RetrofitError error) {}
                    });


                } catch (IOException ex) {
                    // On an IOException only the returned message is set; no retry is scheduled
                    // here.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null,null);
    }

    /**
     * Routes results by request code. The resolution code reconnects mGoogleApiClient.
     * REQUEST_USER_PROFILE goes to the first fragment in the manager's list. FILTER and SETTINGS
     * go to the nearby list. RC_SIGN_IN goes to each Google+ invite pane. The profile, filter,
     * settings and sign-in cases require RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The resolving flag is cleared for any result of this request; a connection starts only
        // on success and only when the client is neither connecting nor connected.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected())
                    mGoogleApiClient.connect();
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_USER_PROFILE) {

            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == FILTER) {
            Fragment fragment = null;

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            // The loop does not break, so if several NearbyListFragment instances are listed, the
            // last one receives the result.
            for(Fragment f:fragments) {
                if(f.getClass().equals(NearbyListFragment.class))
                    fragment = f;
            }


            if(fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == SETTINGS) {
            Fragment fragment = null;

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for(Fragment f:fragments) {
                if(f.getClass().equals(NearbyListFragment.class))
                    fragment = f;
            }


            if(fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Unlike the nearby branches, every InviteContactsGplusFragment found receives the sign-in
        // result, not just one.
        if (resultCode == RESULT_OK && requestCode == RC_SIGN_IN) {

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            for (Fragment f:fragments) {

                if (f.getClass().equals(InviteContactsGplusFragment.class) ) {
                    InviteContactsGplusFragment frag = (InviteContactsGplusFragment) f;
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }

        }

    }

    /**
     * Receives a device location from the bus, offsets it by the profile's deviation, stores the
     * offset coordinates in Profile as strings and uploads them. The raw location is neither
     * stored nor sent.
     */
    @Subscribe
    public void gotLocation(Location loc) {

        Location locationWithDeviation = Utils.getLocationWithDeviation(loc, mProfile.getLocationDeviation());
        mProfile.setLatitude(String.valueOf(locationWithDeviation.getLatitude()));
        mProfile.setLongitude(String.valueOf(locationWithDeviation.getLongitude()));

        // sendUserLocation takes longitude first and latitude second.
        LianaApp.apiClient.sendUserLocation(String.valueOf(locationWithDeviation.getLongitude()), String.valueOf(locationWithDeviation.getLatitude()), new Callback<General>() {
            @Override
            public void success(General general, Response response) {
                updateTime = System.currentTimeMillis();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The internet service runs from start to stop, a wider window than the long-poll service,
     * which runs only from resume to pause.
     */
    @Override
    protected void onStart() {
        startService(internetService);
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopService(internetService);
        super.onStop();
    }

}
