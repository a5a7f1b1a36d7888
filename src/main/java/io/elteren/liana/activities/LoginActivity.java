/*
 * Runs the login screen, which signs a user in with email and password or through Facebook, Google
 * or LinkedIn. Every path ends in a server login call that reports back to this activity's success
 * or failure. success saves the returned tokens, and the socialLogin flag set by the social paths
 * makes it fetch the user before choosing the next screen. The Google client connects in onStart
 * and disconnects in onStop; its callbacks and onActivityResult drive the sign-in resolution loop.
 * onActivityResult also carries the LinkedIn token and forwards remaining results to the Facebook
 * callback manager.
 */
package io.elteren.liana.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.R;
import io.elteren.liana.beans.FacebookProfile;
import io.elteren.liana.beans.General;
import io.elteren.liana.beans.Language;
import io.elteren.liana.beans.LinkedInProfile;
import io.elteren.liana.beans.response.User;
import io.elteren.liana.service.Analytics;
import io.elteren.liana.service.ApiClient;
import io.elteren.liana.views.DrawerArrowDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity implements Callback<io.elteren.liana.beans.response.Login>,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Appended to the Google photo URL in onConnected after its last two characters are cut off.
     */
    private static final int PROFILE_PIC_SIZE = 400;
    /**
     * The seven annotated fields stay null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.btnBack)
    ImageView mBtnBack;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.emailAddress)
    EditText mEmailAddress;
    @InjectView(R.id.password)
    EditText mPassword;
    @InjectView(R.id.btnLogin)
    Button mBtnLogin;
    @InjectView(R.id.progressBar)
    ProgressBar mProgressBar;
    @InjectView(R.id.btnLinkedIn)
    ImageButton mBtnLinkedIn;
    /**
     * Built in setBackArrow and shown as the back button's image.
     */
    private DrawerArrowDrawable drawerArrowDrawable;
    private Profile mProfile;
    /**
     * Read from a resource in onCreate; it fixes the screen orientation and picks the tablet or
     * phone MainActivity after login.
     */
    private boolean isTablet = false;
    /**
     * Set to true by the Facebook, Google and LinkedIn paths before their server call, so success
     * also fetches the user and stores the email as the profile email.
     */
    private boolean socialLogin = false;
    /**
     * Address recorded by success as the login email; it comes from the form in login() or from
     * the social profile.
     */
    private String email;
    /* Facebook login */
    private CallbackManager mCallbackManager;

    // Additional scopes
    List<String> permissionNeeds = Arrays.asList(
            "email",
            "public_profile",
            "user_friends",
            "user_location",
            "user_about_me",
            "user_hometown"
    );
    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 0;
    /* Request code used to invoke LinkedIn sign in user interactions. */
    private static final int LINKEDIN_LOGIN = 500;
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;
    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean mIntentInProgress;
    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting.
     */
    private boolean mSignInClicked;
    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in.
     */
    private ConnectionResult mConnectionResult;

    /**
     * Called when the activity is starting. This is where most initialization
     * should go: calling setContentView(int) to inflate the activity's UI, using
     * findViewById(int) to programmatically interact with widgets in the UI.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.inject below can find the views.
        setContentView(R.layout.activity_login);

        // Tablets follow the sensor; phones are locked to portrait.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Analytics analytics = new Analytics();
        analytics.sendTracking("Login", this);

        // Must follow setContentView and come before any use of the view fields below.
        ButterKnife.inject(this);

        mProfile = Profile.getInstance(this);

        mTitle.setTypeface(LianaApp.fontRegular);
        mEmailAddress.setTypeface(LianaApp.fontLight);
        mPassword.setTypeface(LianaApp.fontLight);
        mBtnLogin.setTypeface(LianaApp.fontLight);

        mProgressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);

        // Runs after inject because it sets the image on mBtnBack.
        setBackArrow();

        // When an earlier success has saved a login email, it is prefilled and focus goes straight
        // to the password.
        if (!mProfile.getLoginEmail().equalsIgnoreCase("")) {

            mEmailAddress.setText(mProfile.getLoginEmail());
            mPassword.requestFocus();
        }

        // The keyboard's Done action on the password field submits like the login button; other
        // actions return false so default handling still applies.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        // Only built here; connect() happens in onStart, and results arrive in onConnected or
        // onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

    }

    @OnClick(R.id.btnGooglePlus)
    void connectWithGooglePlus() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Google login", "Sign in", this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasAccountsPermission = checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS);
            } else {
                // Nothing happens while a connect is underway; mSignInClicked stays set, so a
                // later onConnectionFailed starts resolving at once.
                if (!mGoogleApiClient.isConnecting()) {
                    mSignInClicked = true;
                    resolveSignInError();
                }
            }
        } else {
            if (!mGoogleApiClient.isConnecting()) {
                mSignInClicked = true;
                resolveSignInError();
            }
        }
    }

    /**
     * Matched in onRequestPermissionsResult to resume the Google sign-in after the permission
     * dialog.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_ACCOUNTS:
                // The result arrays are empty when the request is interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mGoogleApiClient.isConnecting()) {
                        mSignInClicked = true;
                        resolveSignInError();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.alert_enable_accounts), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.btnLogin)
    void login() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Liana login", "Sign in", this);

        // Kept in the field so success can save it as the login email.
        email = mEmailAddress.getText().toString();
        String password = mPassword.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.error_empty_email, Toast.LENGTH_SHORT).show();
            mEmailAddress.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.error_empty_password, Toast.LENGTH_SHORT).show();
            mPassword.requestFocus();
        } else {
            // The spinner is hidden again only by failure; on success the activity is left behind.
            mProgressBar.setVisibility(View.VISIBLE);
            hideKeyboard();
            LianaApp.apiClient.loginWithUsername(
                    "password",
                    email,
                    String.valueOf(Hashing.sha512().hashString(password, Charsets.UTF_8)),
                    "123",
                    "456",
                    this);

        }
    }

    @OnClick(R.id.btnSignUp)
    void signup() {
        Intent i = new Intent(this, SignUpActivity.class);
        startActivity(i);
        finish();
    }

    @OnClick(R.id.btnBack)
    void back() {
        finish();
        if (isTablet) {
            overridePendingTransition(0, 0);
        }
    }

    @OnClick(R.id.btnLinkedIn)
    public void linkedInLogin() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("LinkedIn login", "Sign in", this);

        Intent i = new Intent(this, LinkedInLoginActivity.class);

        startActivityForResult(i, LINKEDIN_LOGIN);
    }

    /**
     * The keyboard is hidden through the focused view's window token; with no focused view nothing
     * is done.
     */
    private void hideKeyboard() {
        // Check if a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Installs a white arrow drawable as the back button image; needs mBtnBack injected first.
     */
    void setBackArrow() {
        Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        mBtnBack.setImageDrawable(drawerArrowDrawable);
        drawerArrowDrawable.setParameter(1);
    }

    @Override
    public void success(io.elteren.liana.beans.response.Login login, Response response) {
        mProfile.setAccessToken(login.getAccessToken());
        mProfile.setExpiresIn(login.getExpiresIn());
        mProfile.setRefreshToken(login.getRefreshToken());
        mProfile.setTokenType(login.getTokenType());
        mProfile.setLoginEmail(email);
        mProfile.setLoggedIn(true);

        if (socialLogin) {
            // A social login has no form, so the social email also becomes the profile email.
            mProfile.setEmail(email);

            LianaApp.apiClient.getUser(new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    mProfile.setFirstName(user.getFirstname());
                    mProfile.setLastName(user.getLastname());
                    mProfile.setAvatarUrl(user.getAvatarUrl());

                    // A virgin user is flagged first-time and sent to finish sign-up instead of
                    // the main screen.
                    if (user.isVirgin()) {
                        mProfile.setFirstTime(true);
                        Intent i = new Intent(LoginActivity.this, SignUpSocialActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        if (isTablet) {
                            Intent i = new Intent(LoginActivity.this, io.elteren.liana.tablet.MainActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the main screen the root of a fresh
                            // task, removing this activity and everything under it, so Back cannot
                            // return to login.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed user fetch gets the same spinner hiding and toast as a failed
                    // login.
                    LoginActivity.this.failure(error);
                }
            });
        } else {
            if (isTablet) {
                Intent i = new Intent(this, io.elteren.liana.tablet.MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.btnConnectWithFacebook)
    void connectWithFacebook() {
        Analytics analytics = new Analytics();
        analytics.sendEvent("Facebook login", "Sign in", this);

        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);

        LoginManager.getInstance().registerCallback(
                mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResults.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            GsonBuilder gsonb = new GsonBuilder();
                                            Gson gson = gsonb.create();
                                            // The raw response text is parsed into FacebookProfile
                                            // with Gson; a null result shows the login error and
                                            // stops this path before the server call.
                                            final FacebookProfile facebookProfile = gson.fromJson(response.getRawResponse(), FacebookProfile.class);
                                            if (facebookProfile == null) {
                                                Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                                                return;
                                            }

                                            // Language names become ISO codes through
                                            // languagesSelect; the set drops any duplicate codes.
                                            if (facebookProfile.getLanguages() != null) {
                                                ArrayList<String> languages = languagesSelect(facebookProfile.getLanguages());
                                                Set<String> languagesSet = new HashSet<>(languages);
                                                mProfile.setLanguages(languagesSet);
                                            }

                                            if (facebookProfile.getHometown() != null) {
                                                // Geocodes on the callback's thread; the code is
                                                // stored in lower case, so "US" becomes "us".
                                                String countryCode = countrySelect(facebookProfile.getHometown().getName());
                                                mProfile.setCountry(countryCode.toLowerCase());
                                            }

                                            if (facebookProfile.getLocation() != null) {
                                                // This geocode runs on the io scheduler and its
                                                // coordinates are saved on the main thread. Errors
                                                // and a null address are ignored. The server login
                                                // below does not wait for it, so the coordinates may
                                                // arrive after success has already started
                                                // navigation.
                                                rx.Observable.create(new rx.Observable.OnSubscribe<Address>() {
                                                    @Override
                                                    public void call(rx.Subscriber<? super Address> subscriber) {
                                                        subscriber.onNext(locationSelect(facebookProfile.getLocation().getName()));
                                                        subscriber.onCompleted();
                                                    }
                                                })
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new rx.Subscriber<Address>() {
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

                                            // Built from the Graph user id; the same id is sent to
                                            // the server below.
                                            String avatarUrl = "http://graph.facebook.com/" + object.getString("id") + "/picture?type=large";

                                            // Both must be set before the server call so that
                                            // success saves this address and takes the social
                                            // branch.
                                            email = facebookProfile.getEmail();
                                            socialLogin = true;

                                            LianaApp.apiClient.loginWithFacebook(
                                                    "http://facebook",
                                                    object.getString("id"),
                                                    facebookProfile.getName(),
                                                    facebookProfile.getFirstName(),
                                                    facebookProfile.getLastName(),
                                                    avatarUrl,
                                                    facebookProfile.getEmail(),
                                                    "123",
                                                    "456",
                                                    LoginActivity.this
                                            );

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph "me" response to these fields, which the parsing above
                        // reads.
                        parameters.putString("fields", "id, first_name, last_name, name, email, hometown, location, languages, about, picture");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("LoginActivity", "facebook login canceled");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("LoginActivity", "facebook login failed error");
                    }
                });
    }

    @OnClick(R.id.btnResetPassword)
    void resetPassword() {
        final EditText email = new EditText(this);
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint("Enter email");

        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage("Reset password")
                .setView(email)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LianaApp.apiClient.initiatePasswordReset(email.getText().toString(),
                                new Callback<General>() {
                                    @Override
                                    public void success(General general, Response response) {
                                        Toast.makeText(LoginActivity.this, R.string.login_email_sent, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        Toast.makeText(LoginActivity.this, R.string.login_email_doesnt_exists, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();

        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on each start means a device with an already authorized Google account
        // reaches onConnected, and so logs in, without a click.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart; disconnecting only when connected skips a client that is still
        // connecting or has failed.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so leaving this screen slides it down whatever started the change.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // We've resolved any connection errors.  mGoogleApiClient can be used to access Google APIs on behalf of the user.
        String personName = "";

        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            // The display name is only used for the full-name argument and the name split below.
            personName = currentPerson.getDisplayName();
            email = Plus.AccountApi.getAccountName(mGoogleApiClient);

            socialLogin = true;

            String personPhotoUrl = currentPerson.getImage().getUrl();

            // Cuts the last two characters and appends the size, so a URL ending in "50" ends in
            // "400" instead.
            personPhotoUrl = personPhotoUrl.substring(0, personPhotoUrl.length() - 2) + PROFILE_PIC_SIZE;

            // A display name may consist of a single word
            String[] nameParts = personName.split(" ");

            LianaApp.apiClient.loginWithGoogle(
                    "http://google",
                    currentPerson.getId(),
                    personName,
                    nameParts[0],
                    nameParts.length > 1 ? nameParts[1] : "",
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

    /**
     * Method to resolve any signin errors
     */
    private void resolveSignInError() {
        try {
            if (mConnectionResult.hasResolution()) {
                try {
                    mIntentInProgress = true;
                    startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Results that come in while a resolution intent is open are ignored.
        if (!mIntentInProgress) {
            // Save the intent so that we can start it later when the user clicks on the sign-in button.
            mConnectionResult = result;
            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all errors until the user is signed in...
                // or they cancel.
                resolveSignInError();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled resolution clears the click flag, so the next connection failure does
            // not reopen the dialog by itself.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }
            // Clearing the flag and reconnecting either reaches onConnected or produces a new
            // failure to resolve.
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else if (requestCode == LINKEDIN_LOGIN) {
            if (responseCode == RESULT_OK) {
                // The LinkedIn token is stored as the access token, and the interceptor below
                // reads it from Profile when each request is built.
                mProfile.setAccessToken(intent.getExtras().getString("token"));

                RequestInterceptor requestInterceptor = new RequestInterceptor() {
                    @Override
                    public void intercept(RequestInterceptor.RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + Profile.getInstance(LoginActivity.this).getAccessToken());
                    }
                };

                RestAdapter adapter = new RestAdapter.Builder()
                        .setLogLevel(RestAdapter.LogLevel.BASIC)
                        .setEndpoint(System.getProperty("liana.linkedin.url", "https://api.linkedin.com/v1"))
                        .setRequestInterceptor(requestInterceptor)
                        .build();

                ApiClient linkedInClient = adapter.create(ApiClient.class);
                linkedInClient.getLinkedInData(new Callback<LinkedInProfile>() {
                    @Override
                    public void success(LinkedInProfile linkedInProfile, Response response) {
                        System.out.println("linkedInProfile = " + linkedInProfile.getEmailAddress());

                        // As in the other social paths, these are set before the server login so
                        // success takes the social branch. The server tokens saved by success then
                        // replace the LinkedIn token.
                        socialLogin = true;
                        email = linkedInProfile.getEmailAddress();

                        LianaApp.apiClient.loginWithLinkedIn
                                (
                                        "http://linkedin",
                                        linkedInProfile.getId(),
                                        linkedInProfile.getFirstName() + " " + linkedInProfile.getLastName(),
                                        linkedInProfile.getFirstName(),
                                        linkedInProfile.getLastName(),
                                        linkedInProfile.getPictureUrl(),
                                        linkedInProfile.getEmailAddress(),
                                        "123",
                                        "456",
                                        LoginActivity.this
                                );
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("error = " + error.getMessage());
                        LoginActivity.this.failure(error);
                    }
                });

            }
        } else {
            // Only successful results reach the Facebook manager, and any exception from
            // forwarding is printed.
            if (responseCode == RESULT_OK) {
                try {
                    mCallbackManager.onActivityResult(requestCode, responseCode, intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the Geocoder for at most one match and returns its country code. It returns an empty
     * string when there is no match or the lookup throws IOException. The Geocoder call blocks the
     * calling thread.
     */
    private String countrySelect(String cityName) {
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        String country = "";

        try {

            List<Address> addresses = geoCoder.getFromLocationName(cityName, 1);
            if (addresses.size() > 0) {
                for (Address addr : addresses) {
                    country = addr.getCountryCode();

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return country;
    }

    /**
     * Same lookup as countrySelect but returns the whole Address, or null when there is no match
     * or an IOException.
     */
    private Address locationSelect(String cityName) {
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        Address location = null;

        try {

            List<Address> addresses = geoCoder.getFromLocationName(cityName, 1);
            if (addresses.size() > 0) {
                for (Address addr : addresses) {
                    location = addr;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Each Facebook language name is trimmed and compared with the US English display names from
     * getLanguages, so "English " matches "English" and adds "en". Names given in another language
     * find no match and are dropped, and a name matching several entries adds each code.
     */
    private ArrayList<String> languagesSelect(List<FacebookProfile.Language> selectedLanguagesList) {
        List<Language> allLanguages = getLanguages(Locale.US);

        ArrayList<String> selected = new ArrayList<>();

        for (int i = 0; i < selectedLanguagesList.size(); i++) {
            for (int j = 0; j < allLanguages.size(); j++) {
                if (selectedLanguagesList.get(i).getName().trim().equals(allLanguages.get(j).getName())) {
                    selected.add(allLanguages.get(j).getLanguageCode());
                }
            }
        }

        return selected;
    }

    /**
     * Keeps only ISO language codes of up to two letters, names each in the given locale, and
     * sorts them by that name. With Locale.US, "de" and "en" become German and English and sort as
     * English (en), German (de). "None" with code "00" is inserted at index 0 after sorting, so it
     * always comes first.
     */
    public static List<Language> getLanguages(Locale inLocale) {
        final String[] languageCodes = Locale.getISOLanguages();
        // Sized for every ISO code, even though the length filter keeps fewer.
        final List<Language> languages = new ArrayList<>(languageCodes.length);
        for (String languageCode : languageCodes) {
            if (languageCode.length() <= 2) {
                final Locale locale = new Locale(languageCode, "");
                final String languageName = locale.getDisplayLanguage(inLocale);
                languages.add(new Language(languageCode, languageName));
            }
        }
        Collections.sort(languages, new Comparator<Language>() {
            public int compare(Language c1, Language c2) {
                return c1.getName().compareTo(c2.getName());
            }
        });

        //Add None language
        languages.add(0, new Language("00", "None"));
        return languages;
    }
}
