/*
 * Checks network connectivity whenever the service gets a start request. When the active network
 * is connected it posts an InternetEvent on the BusProvider bus; otherwise it opens
 * NetworkDownActivity. The check runs only while shouldRun is true, which onDestroy clears. Every
 * start returns START_NOT_STICKY, so the system does not recreate a killed instance.
 */
package io.elteren.liana.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.elteren.liana.activities.NetworkDownActivity;
import io.elteren.liana.beans.InternetEvent;

public class InternetService extends Service {

    private Foreground.Listener listener;
    private boolean shouldRun = true;

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("*** service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("*** start service: " + shouldRun);
        if (shouldRun) {
            if (isOnline(getApplicationContext())) {
                BusProvider.getInstance().post(new InternetEvent());
            } else {
                Intent i = new Intent(getApplicationContext(), NetworkDownActivity.class);
                // A Service has no activity task of its own, so startActivity from this context
                // needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline
        // here.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shouldRun = false;
    }



}
