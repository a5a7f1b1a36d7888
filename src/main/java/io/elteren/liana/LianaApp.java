/*
 * Sets up process-wide state when the app process starts: two Roboto typefaces from assets, a
 * Retrofit ApiClient, the Facebook SDK, Crashlytics and the ActiveAndroid database. The static
 * fields apiClient, fontLight and fontRegular are filled only in onCreate, so they stay null until
 * the Application has been created. Every API request gets an Authorization header built from the
 * access token that Profile holds at the moment of the request. Analytics trackers are created
 * lazily, one per TrackerName, and cached for later calls.
 */
package io.elteren.liana;

import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.Fabric;
import io.elteren.liana.beans.response.Coordinate;
import io.elteren.liana.beans.response.Message;
import io.elteren.liana.service.ApiClient;
import io.elteren.liana.service.OauthClient;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class LianaApp extends MultiDexApplication {

    public static ApiClient apiClient;
    public static Typeface fontLight;
    public static Typeface fontRegular;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes that live outside the
        // main dex can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        fontLight = Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf");
        fontRegular = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");

        // The token is read inside the interceptor on each request, not once here, so a token
        // saved later through Profile.setAccessToken is used without rebuilding the adapter.
        RequestInterceptor requestInterceptor = request -> request.addHeader("Authorization", "Bearer " + Profile.getInstance(LianaApp.this).getAccessToken());

        // Gson skips final, transient and static fields in both directions, and serializeNulls
        // writes null fields as JSON null instead of leaving them out; the endpoint can be
        // replaced through the liana.api.url system property.
        final RestAdapter adapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(new GsonBuilder()
                        .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                        .serializeNulls()
                        .create()))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(System.getProperty("liana.api.url", "https://service.api.example/api/v1/"))
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OauthClient(LianaApp.this))
                .build();

        // Built once per process and shared through a static field by any code that calls the API.
        apiClient = adapter.create(ApiClient.class);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Crash reporting is registered through Fabric after the API client exists, so a failure
        // while building the client is not reported by it.
        Fabric.with(this, new Crashlytics());

        // initialsie db

        initializeDB();
    }


    /**
     * Model classes are registered explicitly; the nested Message.With classes are each listed on
     * their own, since registering Message does not register them.
     */
    protected void initializeDB() {
        Configuration.Builder configurationBuilder = new Configuration.Builder(this);
        configurationBuilder.addModelClasses(Message.class);
        configurationBuilder.addModelClasses(Coordinate.class);

        configurationBuilder.addModelClasses(Message.With.class);
        configurationBuilder.addModelClasses(Message.With.Coordinate.class);
        configurationBuilder.addModelClasses(Message.With.LastCoordinate.class);
        ActiveAndroid.initialize(configurationBuilder.create());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on devices this dispose step is
        // not guaranteed to run.
        ActiveAndroid.dispose();
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache of one Tracker per TrackerName; it is read and written only inside the synchronized
     * getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * The first call for an id creates the tracker and later calls return the cached one; every id
     * uses the same tracking ID, so the three entries are separate Tracker objects that report to
     * one property.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
