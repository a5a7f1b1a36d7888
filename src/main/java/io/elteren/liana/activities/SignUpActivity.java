/*
 * Runs the registration screen: a form sign-up that registers, logs in, stores profile properties
 * and opens language selection, plus Facebook, Google+ and LinkedIn sign-ins that each end in a
 * LianaApp.apiClient login call with this activity as the Retrofit Callback<Login>. Before that
 * login call the social paths set socialLogin and mEmail, so success() fetches the user and routes
 * new accounts to SignUpSocialActivity and others to the main screen. Google sign-in follows the
 * GoogleApiClient connect and resolve cycle, with onConnectionFailed, resolveSignInError and
 * onActivityResult sharing mConnectionResult, mSignInClicked and mIntentInProgress. Tokens and
 * user data go into the shared Profile, and while resumed the activity takes location events from
 * the bus.
 */
package io.elteren.liana.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kyleduo.switchbutton.Configuration;
import com.kyleduo.switchbutton.SwitchButton;
import com.prolificinteractive.parallaxpager.ParallaxContextWrapper;
import com.squareup.otto.Subscribe;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.Utils;
import io.elteren.liana.beans.FacebookProfile;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.Language;
import io.elteren.liana.beans.LinkedInProfile;
import io.elteren.liana.beans.requests.EditUser;
import io.elteren.liana.beans.response.Login;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.ApiClient;
import io.elteren.liana.service.BusProvider;
import io.elteren.liana.service.LocationService;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements Callback<Login> so the social login calls can pass this as their callback, and the
 * two GoogleApiClient interfaces so connection results arrive in onConnected and
 * onConnectionFailed.
 */
public class SignUpActivity extends AppCompatActivity implements Callback<Login>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * onActivityResult branches on RC_SIGN_IN, COUNTRY and LINKEDINLOGIN and hands any other
     * request code to the Facebook callback manager, so new request codes must get their own
     * branch.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Pixel size put in place of the last two characters of the Google+ photo URL in onConnected.
     */
    private static final int PROFILE_PIC_SIZE = 400;
    private static final int COUNTRY = 200;
    private static final int LINKEDINLOGIN = 500;
    /**
     * Request code matched in onRequestPermissionsResult to resume Google sign-in after
     * GET_ACCOUNTS is granted.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS = 2;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.firstName)
    EditText mFirstName;
    @InjectView(R.id.lastName)
    EditText mLastName;
    @InjectView(R.id.emailAddress)
    EditText mEmailAddress;
    @InjectView(R.id.password)
    EditText mPassword;
    @InjectView(R.id.btnSelectCountry)
    TextView mBtnSelectCountry;
    @InjectView(R.id.switchShowMeOnMap)
    SwitchButton mSwitchShowMeOnMap;
    @InjectView(R.id.btnNext)
    Button mBtnNext;
    @InjectView(R.id.tvSignUp)
    TextView mTvSignUp;
    @InjectView(R.id.tvCreate)
    TextView mTvCreate;
    @InjectView(R.id.showMeOnMap)
    TextView mShowMeOnMap;
    @InjectView(R.id.mainLayout)
    LinearLayout mMainLayout;
    /**
     * Read permissions passed to Facebook's logInWithReadPermissions in connectWithFacebook.
     */
    List<String> permissionNeeds = Arrays.asList("email", "public_profile", "user_friends", "user_location", "user_about_me", "user_hometown");
    private DrawerArrowDrawable drawerArrowDrawable;
    /**
     * Set to true by each social path just before its login call; success() reads it to choose
     * between fetching the user and going straight to the main screen.
     */
    private boolean socialLogin = false;
    private CallbackManager mCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failed Google connection result, stored by onConnectionFailed and resolved by
     * resolveSignInError; it is null until onConnectionFailed first runs, a case covered by
     * resolveSignInError's outer catch.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True once the user has asked for Google sign-in, so later connection failures are resolved
     * instead of only stored; cleared when the resolution activity returns without RESULT_OK.
     */
    private boolean mSignInClicked;
    /**
     * True while a resolution intent is outstanding; onConnectionFailed ignores failures during
     * that window so a second resolution is not launched.
     */
    private boolean mIntentInProgress;
    /**
     * Email reported by the social provider, copied into Profile by success() on the social
     * branch.
     */
    private String mEmail;
    private Profile mProfile;
    private Intent locationService;
    /**
     * Country code chosen in CountryActivity and sent back to it as the current selection; "00"
     * marks no country and signup turns it into null before sending.
     */
    private String countryCode = "00";
    private String base64ImageString;
    /**
     * Read from R.bool.isTablet; it picks the screen orientation, suppresses transition animations
     * and selects the tablet MainActivity after login.
     */
    private boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.inject, because injection looks up the views
        // in the inflated layout.
        setContentView(R.layout.activity_sign_up);

        Analytics analytics = new Analytics();
        analytics.sendTracking("Registration", this);

        // From here on the @InjectView fields are set and the @OnClick handlers are wired; every
        // line below that touches a view depends on this call.
        ButterKnife.inject(this);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Tablets follow the sensor orientation, while phones are locked to portrait.
        if (isTablet) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Shared profile that the login, sign-up and location callbacks all write into.
        mProfile = Profile.getInstance(this);
        mTitle.setTypeface(LianaApp.fontRegular);
        mTvCreate.setTypeface(LianaApp.fontLight);
        mFirstName.setTypeface(LianaApp.fontLight);
        mLastName.setTypeface(LianaApp.fontLight);
        mEmailAddress.setTypeface(LianaApp.fontLight);
        mPassword.setTypeface(LianaApp.fontLight);
        mTvSignUp.setTypeface(LianaApp.fontLight);
        mBtnNext.setTypeface(LianaApp.fontLight);
        mBtnSelectCountry.setTypeface(LianaApp.fontLight);
        mShowMeOnMap.setTypeface(LianaApp.fontLight);

        // Show-me-on-map starts on; after login signup sends the switch state as "1" or "0".
        mSwitchShowMeOnMap.setChecked(true);

        // Pressing the keyboard's Done action in the password field submits the form exactly as
        // btnNext does; other actions return false so the default editor handling still runs.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    signup();
                    return true;
                }
                return false;
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The switch configuration is built for the screen density so its dimensions scale with
        // the display, and only its on and off colors are overridden.
        Configuration conf = Configuration.getDefault(dm.density);

            conf.setOffColor(getResources().getColor(R.color.blue_lighten));
            conf.setOnColor(getResources().getColor(R.color.blue_pressed));

        mSwitchShowMeOnMap.setConfiguration(conf);

        // One intent is kept so onResume and onPause start and stop the same LocationService.
        locationService = new Intent(this, LocationService.class);

        // The client is only built here; onStart connects it and onStop disconnects it. The Plus
        // API with the login scope supplies the current person and account name that onConnected
        // reads.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // Sets the back button icon, which needs the injected mBtnBack.
        setBackArrow();
    }

    @OnClick(R.id.btnSelectCountry)
    void selectCountry() {
        Intent i = new Intent(this, CountryActivity.class);
        i.putExtra("SELECTED_COUNTRY", countryCode);
        startActivityForResult(i, COUNTRY);
        if(isTablet) overridePendingTransition(0, 0);
    }

    @OnClick(R.id.btnBack)
    void back() {
        finish();
    }

    @OnClick(R.id.btnGooglePlus)
    void connectWithGooglePlus() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Google registration", "Sign up", this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAccountsPermission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS);
            } else if (!mGoogleApiClient.isConnecting()) {
                mSignInClicked = true;
                resolveSignInError();
            }
        } else if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS: {
                // grantResults can be empty when the request is interrupted, which is why the
                // length is checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!mGoogleApiClient.isConnecting()) {
                        mSignInClicked = true;
                        resolveSignInError();
                    }
                } else {
                    Toast.makeText(SignUpActivity.this, getString(R.string.alert_enable_accounts), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.btnLinkedIn)
    public void linkedInLogin() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("LinkedIn registration", "Sign up", this);
        startActivityForResult(new Intent(this, LinkedInLoginActivity.class), LINKEDINLOGIN);
    }

    @OnClick(R.id.btnConnectWithFacebook)
    void connectWithFacebook() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Facebook registration", "Sign up", this);

        mCallbackManager = CallbackManager.Factory.create();

        // Login starts before the callback is registered, which still works because the result
        // only arrives later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {

                        // After a successful login, a Graph "me" request for the fields set below
                        // runs asynchronously, and its response is parsed into FacebookProfile.
                        GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject object, final GraphResponse response) {
                                        try {
                                            GsonBuilder gsonb = new GsonBuilder();
                                            Gson gson = gsonb.create();
                                            // Gson parses the raw response body, while the user id
                                            // is read from the JSONObject; a null profile, as for
                                            // an empty body, stops here with an error toast.
                                            final FacebookProfile facebookProfile = gson.fromJson(response.getRawResponse(), FacebookProfile.class);
                                            if (facebookProfile == null) {
                                                Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_LONG).show();
                                                return;
                                            }

                                            // The hometown name is geocoded to a country code on
                                            // the thread that delivers the Graph callback;
                                            // countrySelect returns "" when it finds no match, and
                                            // that "" is stored as the country.
                                            if (facebookProfile.getHometown() != null) {
                                                String countryCode = countrySelect(facebookProfile.getHometown().getName());
                                                mProfile.setCountry(countryCode.toLowerCase());
                                            }

                                            if (facebookProfile.getLocation() != null) {

                                                // Geocoding the location name runs on the io
                                                // scheduler and the result is applied on the main
                                                // thread. A null Address (no match or I/O error)
                                                // leaves latitude and longitude unchanged, and
                                                // errors are dropped.
                                                Observable.create(new Observable.OnSubscribe<Address>() {
                                                    @Override
                                                    public void call(Subscriber<? super Address> subscriber) {
                                                        subscriber.onNext(locationSelect(facebookProfile.getLocation().getName()));
                                                        subscriber.onCompleted();
                                                    }
                                                }).subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Subscriber<Address>() {
                                                            @Override
                                                            public void onCompleted() {

                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {

                                                            }

                                                            @Override
                                                            public void onNext(Address address) {
                                                                if (address != null) {
                                                                    mProfile.setLatitude(String.valueOf(address.getLatitude()));
                                                                    mProfile.setLongitude(String.valueOf(address.getLongitude()));
                                                                }
                                                            }
                                                        });


                                            }

                                            if (facebookProfile.getAbout() != null) {
                                                mProfile.setAboutMe(facebookProfile.getAbout());
                                            }

                                            // object.getString throws JSONException when "id" is
                                            // missing; the catch below then skips the login call
                                            // entirely.
                                            String avatarUrl = "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large";

                                            // mEmail and socialLogin must be set before the login
                                            // call so that success() takes the social branch.
                                            mEmail = facebookProfile.getEmail();
                                            socialLogin = true;

                                            // The login result comes back to this activity's
                                            // success or failure methods.
                                            LianaApp.apiClient.loginWithFacebook("http://facebook",
                                                    object.getString("id"),
                                                    facebookProfile.getName(),
                                                    facebookProfile.getFirstName(),
                                                    facebookProfile.getLastName(),
                                                    avatarUrl,
                                                    facebookProfile.getEmail(),
                                                    "123",
                                                    "456",
                                                    SignUpActivity.this);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // The fields requested from the Graph API; FacebookProfile reads its
                        // hometown, location, about and email values from this response.
                        parameters.putString("fields", "id, first_name, last_name, name, email, hometown, location, about, picture, locale");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged; the user sees no message.
                        Log.e("dd", "facebook login canceled");
                    }


                    @Override
                    public void onError(FacebookException e) {
                        Log.e("dd", "facebook login failed error");
                    }
                });
    }

    @OnClick(R.id.btnNext)
    void signup() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Liana registration", "Sign up", this);

        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();
        String emailAddress = mEmailAddress.getText().toString();
        String password = mPassword.getText().toString();

        if (TextUtils.isEmpty(firstName)) {
            Toast.makeText(SignUpActivity.this, R.string.error_empty_name, Toast.LENGTH_SHORT).show();
            mFirstName.requestFocus();
        } else if (TextUtils.isEmpty(lastName)) {
            Toast.makeText(SignUpActivity.this, R.string.error_empty_surname, Toast.LENGTH_SHORT).show();
            mLastName.requestFocus();
        } else if (TextUtils.isEmpty(emailAddress)) {
            Toast.makeText(SignUpActivity.this, R.string.error_empty_email, Toast.LENGTH_SHORT).show();
            mEmailAddress.requestFocus();
        } else if (!Utils.isValidEmail(emailAddress)) {
            Toast.makeText(SignUpActivity.this, R.string.error_email_not_valid, Toast.LENGTH_SHORT).show();
            mEmailAddress.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(SignUpActivity.this, R.string.error_empty_password, Toast.LENGTH_SHORT).show();
            mPassword.requestFocus();
        } else if(mPassword.getText().length() < 6) {
            Toast.makeText(SignUpActivity.this, R.string.sign_up_minimum_password_length, Toast.LENGTH_SHORT).show();
            mPassword.requestFocus();
        } else {
            // Reached only when every check passes. The password is sent as the lowercase hex
            // SHA-512 digest of its UTF-8 bytes, and the names are sent untrimmed here but trimmed
            // later in storeMyProperties.
            LianaApp.apiClient.registerWithEmailAndPassword(emailAddress,
                    Hashing.sha512().hashString(password, Charsets.UTF_8).toString(),
                    firstName,
                    lastName,
                    null,
                    null,
                    null,
                    new retrofit.Callback<User>() {
                        @Override
                        public void success(User user, Response response) {

                            LianaApp.apiClient.loginWithUsername(
                                    "password",
                                    mEmailAddress.getText().toString(),
                                    Hashing.sha512().hashString(mPassword.getText().toString(), Charsets.UTF_8).toString(),
                                    "123",
                                    "456")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Login>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            System.out.println("e = " + e.getMessage());
                                            Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onNext(Login login) {

                                            // Stores the tokens, marks the user as logged in and
                                            // first-time, and records the email used to log in.
                                            mProfile.setAccessToken(login.getAccessToken());
                                            mProfile.setExpiresIn(login.getExpiresIn());
                                            mProfile.setRefreshToken(login.getRefreshToken());
                                            mProfile.setTokenType(login.getTokenType());
                                            mProfile.setLoggedIn(true);
                                            mProfile.setFirstTime(true);
                                            mProfile.setLoginEmail(mEmailAddress.getText().toString());

                                            String checked = "1";

                                            // The switch becomes "1" when on and "0" when off, the
                                            // form in which EditUser carries it.
                                            if (!mSwitchShowMeOnMap.isChecked()) {
                                                checked = "0";
                                            }

                                            // Turns the "00" marker into null so no country is
                                            // sent; because this changes the field itself,
                                            // countryCode stays null afterwards.
                                            if (countryCode.equals("00")) countryCode = null;

                                            // storeMyProperties is not awaited: the language
                                            // screen below starts at once. Profile names, country,
                                            // show-on-map and avatar are filled only if the call
                                            // later succeeds, and a failure leaves them as they
                                            // were.
                                            LianaApp.apiClient.storeMyProperties(new EditUser(mFirstName.getText().toString().trim(),
                                                            mLastName.getText().toString().trim(),
                                                            null,
                                                            countryCode,
                                                            checked,
                                                            null,
                                                            null,
                                                            null),
                                                    new retrofit.Callback<User>() {
                                                        @Override
                                                        public void success(User user, Response response) {
                                                            mProfile.setFirstName(user.getFirstname());
                                                            mProfile.setLastName(user.getLastname());
                                                            mProfile.setCountry(user.getCountry());
                                                            mProfile.setShowOnMap(mSwitchShowMeOnMap.isChecked());
                                                            mProfile.setAvatarUrl(user.getAvatarUrl());
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                        }
                                                    });

                                            Intent i = new Intent(SignUpActivity.this, SignUpLanguagesActivity.class);
                                            // NEW_TASK together with CLEAR_TASK empties the back
                                            // stack, so Back from the language screen cannot
                                            // return to this form.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(i);
                                            if(isTablet) overridePendingTransition(0, 0);
                                        }
                                    });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A registration failure shows the generic sign-up error; the login
                            // and property calls are never made.
                            Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Gives the back button a white DrawerArrowDrawable; it must run after injection because it
     * sets the image on mBtnBack.
     */
    void setBackArrow() {
        final Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    @Override
    public void success(Login login, Response response) {

        mProfile.setAccessToken(login.getAccessToken());
        mProfile.setExpiresIn(login.getExpiresIn());
        mProfile.setRefreshToken(login.getRefreshToken());
        mProfile.setTokenType(login.getTokenType());
        mProfile.setLoggedIn(true);

        if (socialLogin) {
            mProfile.setEmail(mEmail);

            LianaApp.apiClient.getUser(new Callback<User>() {

                @Override
                public void success(User user, Response response) {

                    mProfile.setFirstName(user.getFirstname());
                    mProfile.setLastName(user.getLastname());
                    mProfile.setAvatarUrl(user.getAvatarUrl());

                    if (user.isVirgin()) {
                        mProfile.setFirstTime(true);
                        startActivity(new Intent(SignUpActivity.this, SignUpSocialActivity.class));
                        // finish() removes this screen, while the main-screen branches rely on
                        // CLEAR_TASK to remove it.
                        finish();
                    } else {
                        if (isTablet) {
                            Intent i = new Intent(SignUpActivity.this, io.elteren.liana.tablet.MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(SignUpActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            if (isTablet) {
                Intent i = new Intent(SignUpActivity.this, io.elteren.liana.tablet.MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(SignUpActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start means a failure can reach onConnectionFailed and be stored
        // before the Google button is pressed.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnects only a connected client; a connection still in progress is left as it is.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The slide-out exit animation is set on every pause, including pauses caused by starting
        // another activity.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        // Paired with onResume, so bus location events are handled and the service runs only while
        // this screen is in the foreground.
        BusProvider.getInstance().unregister(this);
        stopService(locationService);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // The location service starts only if fine location is already granted; this class never
        // requests that permission itself.
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ) {
            startService(locationService);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            String personName = currentPerson.getDisplayName();
            mEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

            socialLogin = true;
            // For example, a URL ending "sz=50" loses "50" and ends "sz=400" after the line below.
            String personPhotoUrl = currentPerson.getImage().getUrl();

            // replace the trailing size value of the photo URL with the wanted picture size
            personPhotoUrl = personPhotoUrl.substring(0,
                    personPhotoUrl.length() - 2)
                    + PROFILE_PIC_SIZE;
            // The name is split on single spaces: "Ann Lee" gives "Ann" and "Lee". A one-word name
            // throws at index 1, which is caught, leaving the first name set and the last name "".
            // With three words the third is dropped.
            String firstName = "";
            String lastName = "";
            try {
                firstName = personName.split(" ")[0];
                lastName = personName.split(" ")[1];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LianaApp.apiClient.loginWithGoogle("http://google",
                    currentPerson.getId(),
                    personName,
                    firstName,
                    lastName,
                    personPhotoUrl,
                    Plus.AccountApi.getAccountName(mGoogleApiClient),
                    "123",
                    "456",
                    this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void resolveSignInError() {
        // Launches the stored failure's resolution with request code RC_SIGN_IN and marks
        // mIntentInProgress. If sending fails, the flag is cleared and the client reconnects to
        // obtain a fresh result. A result without a resolution does nothing, and the outer catch
        // absorbs any other exception, including a null mConnectionResult.
        try {
            if (mConnectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    startIntentSenderForResult(mConnectionResult.getResolution()
                                    .getIntentSender(), RC_SIGN_IN, null, 0, 0,
                            0);
                } catch (IntentSender.SendIntentException e) {
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures that arrive while a resolution is in progress are ignored. Otherwise the result
        // is stored, and it is resolved at once only if the user has already asked to sign in.
        if (!mIntentInProgress) {
            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a resolution, a result other than RESULT_OK clears mSignInClicked, so the next
        // failure is only stored. In either case the client reconnects unless it is already
        // connecting, which leads to onConnected or another onConnectionFailed.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != RESULT_OK) {

                mSignInClicked = false;
            }

            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else if (requestCode == COUNTRY && resultCode == RESULT_OK && data.getStringExtra("country").length() > 1) {
            if (data.getStringExtra("country").equals("00")) {
                countryCode = "00";
                mBtnSelectCountry.setText("");
            } else {
                Locale locale = new Locale("", data.getStringExtra("country"));
                mBtnSelectCountry.setText(locale.getDisplayCountry());
            }

            countryCode = data.getStringExtra("country");
        } else if (requestCode == LINKEDINLOGIN) {

            if (resultCode == RESULT_OK) {

                // The token goes into Profile first because the interceptor reads it from Profile
                // on every request it signs.
                mProfile.setAccessToken(data.getExtras().getString("token"));

                RequestInterceptor requestInterceptor = new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + Profile.getInstance(SignUpActivity.this).getAccessToken());
                    }
                };

                // A separate adapter is built for LinkedIn, with its endpoint taken from the
                // "liana.linkedin.url" system property or the default shown, so LinkedIn calls do
                // not go through LianaApp.apiClient.
                RestAdapter adapter = new RestAdapter.Builder()
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setEndpoint(System.getProperty("liana.linkedin.url", "https://api.linkedin.com/v1"))
                        .setRequestInterceptor(requestInterceptor)
                        .build();

                ApiClient linkedInClient = adapter.create(ApiClient.class);

                linkedInClient.getLinkedInData(new retrofit.Callback<LinkedInProfile>() {
                    @Override
                    public void success(LinkedInProfile linkedInProfile, Response response) {
                        System.out.println("linkedInProfile = " + linkedInProfile.getEmailAddress());
                        socialLogin = true;

                        mEmail = linkedInProfile.getEmailAddress();

                        // The display name is the first and last name joined by one space.
                        LianaApp.apiClient.loginWithLinkedIn("http://linkedin",
                                linkedInProfile.getId(),
                                linkedInProfile.getFirstName() + " " + linkedInProfile.getLastName(),
                                linkedInProfile.getFirstName(),
                                linkedInProfile.getLastName(),
                                linkedInProfile.getPictureUrl(),
                                linkedInProfile.getEmailAddress(),
                                "123",
                                "456",
                                SignUpActivity.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(SignUpActivity.this, R.string.sign_up_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {
            // Every other request code is treated as a Facebook login result and forwarded only on
            // RESULT_OK; the catch also covers mCallbackManager still being null when no Facebook
            // login was started.
            if (resultCode == RESULT_OK) {
                try {
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the parallax library's ParallaxContextWrapper, so views this
        // activity inflates go through that wrapper.
        super.attachBaseContext(new ParallaxContextWrapper(newBase));
    }

    private String countrySelect(String hometown) {
        // Geocodes a place name, asking for at most one match, and returns that match's country
        // code. It returns "" when there is no match or an IOException occurs, and the call blocks
        // while the geocoder looks the name up.
        Geocoder geoCoder = new Geocoder(this,
                Locale.getDefault());
        String returnCountryCode = "";

        try {
            List<Address> addresses = geoCoder.getFromLocationName(hometown,
                    1);

            if (addresses.size() > 0) {
                for (Address address : addresses) {
                    returnCountryCode = address.getCountryCode();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnCountryCode;

    }

    private Address locationSelect(String name) {

        // Same lookup as countrySelect, but returns the whole Address, or null when there is no
        // match or an I/O error; its shown caller runs it on the io scheduler.
        Geocoder geoCoder = new Geocoder(this,
                Locale.getDefault());
        Address location = null;

        try {
            List<Address> addresses = geoCoder.getFromLocationName(name,
                    1);

            if (addresses.size() > 0) {
                for (Address address : addresses) {
                    location = address;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return location;
    }

    private ArrayList<String> languagesSelect(List<FacebookProfile.Language> selectedLanguagesList, String locale) {

        Locale loc = new Locale(locale.split("_")[0], locale.split("_")[1]);
        List<Language> localLanguages = getLanguages(loc);
        List<Language> usLanguages = getLanguages(Locale.US);
        ArrayList<String> selected = new ArrayList<>();

        for (int i = 0; i < selectedLanguagesList.size(); i++) {

            for (int j = 0; j < localLanguages.size(); j++) {
                if (selectedLanguagesList.get(i).getName().trim().equalsIgnoreCase(localLanguages.get(j).getName())) {

                    for (Language l : usLanguages) {

                        if (l.getLanguageCode().equalsIgnoreCase(localLanguages.get(j).getLanguageCode())) {
                            selected.add(l.getLanguageCode());
                        }
                    }
                }
            }
        }

        return selected;

    }

    public static List<Language> getLanguages(Locale inLocale) {
        // Keeps only ISO language codes of at most two letters, names each in inLocale, and sorts
        // by name with case-sensitive String.compareTo. Then "00" with the name "None" is put
        // first, so index 0 always holds the no-language entry.
        final String[] languageCodes = Locale.getISOLanguages();
        final List<Language> languages = new ArrayList<Language>(languageCodes.length);
        for(String languageCode : languageCodes) {
            if(languageCode.length() <= 2) {
                languages.add(new Language(languageCode, new Locale(languageCode, "").getDisplayLanguage(inLocale)));
            }
        }
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language c1, Language c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });
        languages.add(0, new Language("00", "None"));
        return languages;
    }

    @Subscribe
    public void onLocationChanged(Location event) {
        Location location = Utils.getLocationWithDeviation(event, mProfile.getLocationDeviation());
                mProfile.setLatitude(String.valueOf(location.getLatitude()));
                mProfile.setLongitude(String.valueOf(location.getLongitude()));
        if(mProfile.isLoggedIn()) {
            LianaApp.apiClient.sendUserLocation(String.valueOf(event.getLongitude()), String.valueOf(event.getLatitude()), new Callback<General>() {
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
