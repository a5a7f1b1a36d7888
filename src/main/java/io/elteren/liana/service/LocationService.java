/*
 * Obtains one device location and posts it on the BusProvider bus. onCreate first publishes the
 * best last-known fix from any provider. If GPS or network location is enabled, it then registers
 * one listener for each of those two that is enabled. The first fix delivered is stored and
 * posted, and the service stops itself, which makes onDestroy remove the updates and unregister
 * from the bus. With neither provider enabled, it stops right after publishing the last-known fix.
 */
package io.elteren.liana.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class LocationService extends Service {

    /**
     * Minimum distance between updates, in meters, as passed to requestLocationUpdates.
     */
    private static final long MIN_DISTANCE_CHANGE = 2500L;
    /**
     * Minimum time between updates in milliseconds: 2 * 60 * 1000 = 120000, which is two minutes.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES = 2 * 60 * 1000;

    private LocationManager locationManager;
    private LocationListener locationListener;

    private Location location;

    @Override
    public void onDestroy() {
        Log.d(LocationService.class.getName(), "service destroyed");
        if (locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LocationService.class.getName(), "service created");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The last-known fix is set, and posted if not null, before the provider check, so
        // subscribers receive it even when the service stops at once.
        this.setLocation(getLastKnowLocation());
        if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            stopSelf();
        } else {
            setListener();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the base class default; all the work starts in onCreate, not here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setListener() {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                setLocation(location);
                Log.d(LocationService.class.getName(), "onLocationChanged: " + location);
                // Stopping after the first fix makes the listener a one-shot request; onDestroy
                // then removes it from both providers.
                stopSelf();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(LocationService.class.getName(), "onStatusChanged provider : " + provider + " status; " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(LocationService.class.getName(), "onProviderEnabled provider : " + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(LocationService.class.getName(), "onProviderDisabled provider : " + provider);
            }
        };
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE, locationListener);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_CHANGE, locationListener);
    }

    public Location getLastKnowLocation() {
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;
        Location bestResult = null;
        // getAllProviders lists disabled providers too, and their cached fixes are still
        // considered.
        List<String> matchingProviders = locationManager.getAllProviders();

        for (int i = 0; i < matchingProviders.size(); i++){
            Location tempLocation = locationManager.getLastKnownLocation(matchingProviders.get(i));
            if (tempLocation != null) {
                float accuracy = tempLocation.getAccuracy();
                long time = tempLocation.getTime();

                // A lower accuracy value means a tighter radius, so the smallest value wins
                // regardless of age: a gps fix at 20 m from an hour ago beats a network fix at 50
                // m from a minute ago.
                if ((accuracy < bestAccuracy)) {
                    bestResult = tempLocation;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                    bestResult = tempLocation;
                    bestTime = time;
                }
            }
        }
        // Null when no provider has a cached fix.
        return bestResult;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        Log.d(LocationService.class.getName(), "new location : " + location);
        if (location != null)
            BusProvider.getInstance().post(location);
    }
}
