/*
 * Receives broadcasts and picks who reports connectivity, based on whether InternetService is
 * running and whether a network is connected. isMyServiceRunning scans the running services by
 * class name. isOnline performs the same connectivity test as InternetService. The static
 * isAppRunning tells whether this app's package is in front.
 */
package io.elteren.liana.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import io.elteren.liana.beans.InternetEvent;

public class InternetStatusReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If InternetService is running, the start request goes to that service, which checks
        // connectivity itself. Otherwise an InternetEvent is posted only while the device is online.
        if (isMyServiceRunning(context, InternetService.class)) {
            Intent internetIntent = new Intent(context, InternetService.class);
            context.startService(internetIntent);
        } else if (isOnline(context)) {
            BusProvider.getInstance().post(new InternetEvent());
        }
    }

    private boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a service matches when its fully
        // qualified class name equals serviceClass.getName().
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isAppRunning(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            // SDK_INT above KITKAT_WATCH means API 21 or later. There, the first running app
            // process name is compared case-insensitively with the package name; older versions
            // compare the package of the top activity in the most recent task.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) { // lollipop and above
                String mPackageName = (activityManager.getRunningAppProcesses().get(0)).processName;
                if (mPackageName.equalsIgnoreCase(context.getPackageName()))
                    return true;
            } else { //below lollipop
                String mPackageName = (activityManager.getRunningTasks(1).get(0)).topActivity.getPackageName();
                if (mPackageName.equalsIgnoreCase(context.getPackageName()))
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return false;
    }

}
