/*
 * Runs the settings screen: it shows two server-backed switches, offers actions that open other
 * screens or email, and handles sharing, logout and account deletion. onCreate binds the views,
 * reads the switch states from the shared Profile and then attaches listeners that send each
 * change to the server through LianaApp.apiClient. Logout and a successful account delete both
 * clear the local session and restart the app at SplashActivity in a fresh task. The lifecycle
 * methods come in pairs: onStart and onStop connect and disconnect the Google API client, onResume
 * and onPause register and unregister with the event bus, and onActivityResult passes results on
 * to the Facebook CallbackManager.
 */
package io.elteren.liana.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.kyleduo.switchbutton.SwitchButton;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.General;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LongpollService;
import io.elteren.liana.views.DrawerArrowDrawable;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Set up in setBackArrow and drawn as the back button's image.
     */
    private DrawerArrowDrawable drawerArrowDrawable;
    private GoogleApiClient mGoogleApiClient;
    private Intent serviceIntent;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private Profile profile;
    /**
     * Not referenced by any code in this class.
     */
    private static final int DEVIATION = 200;

    @InjectView(R.id.btnBack)
    ImageView mBtnBack;

    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.filterByLanguage)
    TextView mFilterByLanguage;

    @InjectView(R.id.showMeOnMap)
    TextView mShowMeOnMap;

    @InjectView(R.id.btnShare)
    TextView mShareOnFacebook;

    @InjectView(R.id.btnLogout)
    TextView mLogout;

    @InjectView(R.id.btnRetakeTour)
    TextView mRetakeTour;

    @InjectView(R.id.btnContact)
    TextView mContact;

    @InjectView(R.id.btnPrivacy)
    TextView mPrivacy;

    @InjectView(R.id.switchFilterByLanguage)
    SwitchButton mSwitchFilterByLanguage;

    @InjectView(R.id.switchShowMeOnMap)
    SwitchButton mSwitchShowMeOnMap;

    @InjectView(R.id.btnDeviation)
    TextView mBtnDeviation;

    @InjectView(R.id.btnDeleteAccount)
    TextView btnDeleteAccount;

    @InjectView(R.id.btnProfile)
    TextView btnProfile;

    @InjectView(R.id.btnInvite)
    TextView btnInvite;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, since injection looks up views in the inflated layout, and
        // must precede setBackArrow, which uses mBtnBack.
        ButterKnife.inject(this);
        setBackArrow();
        // profile is shared by the switch listeners, share, logout and delete, so it has to be
        // assigned before any of them can run.
        profile = Profile.getInstance(this);
        // send GA screen track
        Analytics analytics = new Analytics();
        analytics.sendTracking("Settings Screen", this);

        // The checked state is set before the listener is attached at the next step, so loading
        // the stored value does not send a request to the server.
        if(profile.isFilterUserByLanguage())
            mSwitchFilterByLanguage.setChecked(true);
        else
            mSwitchFilterByLanguage.setChecked(false);

        // Builds one switch Configuration from the display density, with gray for off and blue for
        // on; both switches share this object.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        com.kyleduo.switchbutton.Configuration conf = com.kyleduo.switchbutton.Configuration.getDefault(metrics.density);
        conf.setOffColor(getResources().getColor(R.color.light_gray));
        conf.setOnColor(getResources().getColor(R.color.blue));
        mSwitchFilterByLanguage.setConfiguration(conf);

        mSwitchFilterByLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The server receives the flag as the string "1" or "0". Profile is written only
                // in success, so a failed request leaves the stored flag at its previous value,
                // and the switch is set back to it. onCreate reads the switch from that value.
                if (isChecked) {
                    // Retrofit delivers success or failure later through this Callback.
                    LianaApp.apiClient.filterUserByLanguage("1", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setFilterUserByLanguage(true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(SettingsActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchFilterByLanguage.setChecked(profile.isFilterUserByLanguage());
                        }
                    });
                } else {
                    LianaApp.apiClient.filterUserByLanguage("0", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setFilterUserByLanguage(false);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(SettingsActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchFilterByLanguage.setChecked(profile.isFilterUserByLanguage());
                        }
                    });
                }
            }
        });

        // As with the language switch, the stored value is applied before the listener is
        // attached, so no request is sent for it.
        if(profile.getShowOnMap())
            mSwitchShowMeOnMap.setChecked(true);
        else
            mSwitchShowMeOnMap.setChecked(false);

        // Reuses the same conf object, so both switches look the same.
        mSwitchShowMeOnMap.setConfiguration(conf);

        mSwitchShowMeOnMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Profile changes only when the server reports success. A failed request leaves
                // the stored value as it was and sets the switch back to it.
                if (isChecked) {
                    LianaApp.apiClient.showMeOnMap("1", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setShowOnMap(true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(SettingsActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchShowMeOnMap.setChecked(profile.getShowOnMap());
                        }
                    });
                } else {
                    LianaApp.apiClient.showMeOnMap("0", new Callback<General>() {
                        @Override
                        public void success(General general, Response response) {
                            profile.setShowOnMap(false);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(SettingsActivity.this, R.string.network_down_title, Toast.LENGTH_LONG).show();
                            mSwitchShowMeOnMap.setChecked(profile.getShowOnMap());
                        }
                    });
                }
            }
        });

        // Google+ stuff
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // Facebook stuff
        callbackManager = CallbackManager.Factory.create();
        // The dialog reports its result to the callback only through callbackManager, which
        // depends on onActivityResult passing results on.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Outcomes are only printed to standard output; the screen does not change.
                System.out.println("facebook share success");

            }

            @Override
            public void onCancel() {
                System.out.println("facebook share canceled");
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("facebook share error");
            }
        });

    }


    @OnClick(R.id.btnBack) void back(){
        // Returns RESULT_OK to the activity that started settings, then closes.
        setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Calling startService on a service that is already running hands it
        // another start request instead of creating a second instance.
        serviceIntent = new Intent(this, LongpollService.class);
        startService(serviceIntent);
        // Registered here and unregistered in onPause, so the activity is only on the bus while it
        // is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Share on facebook.
     */
    @OnClick(R.id.btnShare) void share(){
        // If the share dialog cannot show link content, the method does nothing and gives no
        // feedback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Liana")
                    .setContentDescription(profile.getFirstName() + " " + profile.getLastName() + getString(R.string.settings_share_liana))
                    .setContentUrl(Uri.parse("http://share.example/app"))
                    .build();
            shareDialog.show(linkContent);
        }
    }


    void setBackArrow() {
        // Draws the back button as a white arrow drawable.
        Resources r = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(r);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    /**
     * Logout
     */
    @OnClick(R.id.btnLogout) void logout() {
        // finish only schedules the activity to close, so the cleanup below still runs to the end.
        super.finish();
        // Local session data is cleared in this order: the logged-in flag, stored messages, shared
        // preferences, and a launcher badge count of zero.
        profile.setLoggedIn(false);
        DatabaseUtils.getInstance().deleteAllMessagesFromDatabase();

        profile.clearSharedPreferences();
        ShortcutBadger.with(this).count(0);

        // Any exception from the Google sign-out is only printed, so logout goes on to the server
        // call and to the splash screen regardless.
        try{
            if (mGoogleApiClient != null) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                            }

                        });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The server logout result is ignored. Local state is already cleared, so a failed request
        // still leaves the device logged out.
        LianaApp.apiClient.logoutUser(new Callback<General>() {
            @Override
            public void success(General general, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        Intent i = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
        // settings or any earlier screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Retake tour
     */
    @OnClick(R.id.btnRetakeTour) void retakeTour(){
        Intent i = new Intent(this, TourActivity.class);
        startActivity(i);
    }

    /**
     * Contact us
     */
    @OnClick(R.id.btnContact) void contactUs() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type makes the chooser offer apps that handle email; the subject and
        // body start empty.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"info@support.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "");

        try {
            // If no app can handle the intent, the exception is caught and nothing happens.
            startActivity(Intent.createChooser(i,
                    "Send email"));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Privacy policy
     */
    @OnClick(R.id.btnPrivacy) void privacy(){
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    /**
     * Deviation
     */
    @OnClick(R.id.btnDeviation) void deviation(){
        Intent i = new Intent(this, DeviationActivity.class);
        startActivity(i);
    }

    // delete popup
    @OnClick(R.id.btnDeleteAccount)
    void delete(){
        // Asks for confirmation first. Only the positive button sends the delete request, and
        // local data is cleared only after the server reports success.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.settings_delete_account_text));

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // GA send event
                Analytics analytics = new Analytics();
                // The analytics event is sent when the user confirms, before the server has
                // answered.
                analytics.sendEvent("Delete account", "Settings", SettingsActivity.this);


                LianaApp.apiClient.deleteAccount(new Callback<General>() {
                    @Override
                    public void success(General general, Response response) {
                        // Repeats the logout cleanup: local flag, messages, preferences, badge and
                        // Google sign-out.
                        profile.setLoggedIn(false);
                        DatabaseUtils.getInstance().deleteAllMessagesFromDatabase();

                        profile.clearSharedPreferences();
                        ShortcutBadger.with(SettingsActivity.this).count(0);

                        try{
                            if (mGoogleApiClient != null) {
                                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                                        .setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                            }

                                        });
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        // Uses the application context with NEW_TASK and CLEAR_TASK, so the splash
                        // screen starts a new task and this activity is cleared with the old one.
                        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }

                    // On failure nothing changes: the account and local data stay as they were,
                    // and the user remains on this screen.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        });

        // Tapping No only closes the dialog.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // - do nothing
            }
        });

        dialog.show();
    }


    /**
     * Go to edit profile
     */
    @OnClick(R.id.btnProfile)
    void profile() {
        Intent i = new Intent(this, MyProfileActivity.class);
        startActivity(i);
    }

    /**
     * Go to invite friends
     */

    @OnClick(R.id.btnInvite)
    void inviteFriends() {
        // GA send event
        Analytics analytics = new Analytics();
        // The event is sent before the invite screen opens.
        analytics.sendEvent("Invite friends", "Settings", SettingsActivity.this);

        Intent i = new Intent(this, InviteFriendsActivity.class);
        startActivity(i);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connected on every start so that logout and delete can use the client; the client is
        // built in onCreate, so it is never null here.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a connected client is disconnected.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the Facebook CallbackManager; without this step the share
        // callbacks registered in onCreate would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }
}
