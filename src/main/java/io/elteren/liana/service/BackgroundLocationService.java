/*
 * Keeps the stored profile and the server updated with the device location while the service runs.
 * onCreate builds a GoogleApiClient for the fused location API and a balanced-power request.
 * onStartCommand connects it, and onConnected runs once the link is up: it seeds a position from
 * the last known location when the profile has none, then subscribes this service to updates. Each
 * fix goes through gotLocation, whether seeded or delivered to onLocationChanged. gotLocation
 * offsets the fix by the profile's deviation, saves it to the profile and posts it to the server.
 */
package io.elteren.liana.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.Utils;
import io.elteren.liana.beans.General;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BackgroundLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Desired update rate: 600000 ms = 10 × 60 × 1000.
     */
    public static final long UPDATE_INTERVAL_10_MINUTES = 600000; // 10 minutes in milliseconds
    /**
     * In meters: fixes closer than this to the last one are withheld even after the interval
     * elapses.
     */
    private static final float DISTANCE_DISPLACEMENT = 100;
    /**
     * 600000 / 2 = 300000 ms, the most often updates arrive even when other apps request location
     * more frequently.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_10_MINUTES / 2;
    private static final String TAG = "Background service";

    protected GoogleApiClient mGoogleApiClient;
    protected Location mCurrentLocation;
    /**
     * Set true in onCreate and false only in onDestroy; gates both places that start updates.
     */
    protected Boolean mRequestingLocationUpdates;
    protected LocationRequest mLocationRequest;

    private Profile mProfile;

    @Override
    public void onCreate() {
        super.onCreate();

        mRequestingLocationUpdates = true;
        mProfile = Profile.getInstance(getApplicationContext());
        // The profile flag records that the service is running, and onDestroy clears it.
        mProfile.setLocationServiceStart(true);
        buildGoogleApiClient();
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    @Override
    public void onLocationChanged(Location location) {
        // This compares references, so every new Location object counts as a change; only a repeat
        // of the same instance is skipped.
        if (location != mCurrentLocation) {
            mCurrentLocation = location;
            gotLocation(location);
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // Updates can be removed only on a connected client, so this step is skipped when the
        // connection never came up; a connection still coming up is dropped by disconnect().
        if (mGoogleApiClient.isConnected()) {
            mRequestingLocationUpdates = false;
            stopLocationUpdates();
        }
        mGoogleApiClient.disconnect();
        mProfile.setLocationServiceStart(false);
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // connect() is asynchronous and does nothing if already connected or connecting. Right
        // after a first start isConnected() is therefore normally false, and updates begin from
        // onConnected instead.
        mGoogleApiClient.connect();

        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        BusProvider.getInstance().register(this);
        // START_STICKY has the system restart the service after it is killed, with a null intent,
        // which this method doesn't read.
        return START_STICKY;
    }


    @Override
    public void onConnected(Bundle connectionHint) {

        Log.i(TAG, "Connected to GoogleApiClient");

        // The cached last location is sent only when no longitude has been stored yet, so
        // reconnects after the first saved fix don't resend it.
        if (mProfile.getLongitude() == null || mProfile.getLongitude().isEmpty()) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient); // when location updates already not in progress
            // getLastLocation returns null when the provider has no fix yet; updates then supply
            // the first one.
            if (mCurrentLocation != null) {
                gotLocation(mCurrentLocation);
            }
        }
        if (mRequestingLocationUpdates)
            startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Failure is only logged: nothing reconnects, so no fixes arrive until a later
        // onStartCommand calls connect() again.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_10_MINUTES);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setSmallestDisplacement(DISTANCE_DISPLACEMENT);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    protected void stopLocationUpdates() {
        System.out.println("Stop location updates ");
        // Removal matches by listener, so this must be the same instance passed to
        // requestLocationUpdates.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    protected void startLocationUpdates() {
        System.out.println("Start location updates ");
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }


    public void gotLocation(Location loc) {
        // The profile and the server only ever see the offset position; mCurrentLocation keeps the
        // raw fix.
        Location locationWithDeviation = Utils.getLocationWithDeviation(loc, mProfile.getLocationDeviation());
        mProfile.setLatitude(String.valueOf(locationWithDeviation.getLatitude()));
        mProfile.setLongitude(String.valueOf(locationWithDeviation.getLongitude()));
        // Failures are ignored with no retry; the next fix sends a fresh position.
        LianaApp.apiClient.sendUserLocation(String.valueOf(locationWithDeviation.getLongitude()), String.valueOf(locationWithDeviation.getLatitude()), new Callback<General>() {
            @Override
            public void success(General general, Response response) {
                System.out.println("*** location updated");
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

}
