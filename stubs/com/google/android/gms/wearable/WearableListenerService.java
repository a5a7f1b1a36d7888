// Stands in for the Wearable listener service: while created it is registered with the data layer
// stand-in for its side, and receives messages and data changes on its own background thread.
// As Play Services does, a message for a side where none runs creates that side's declared ones.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class WearableListenerService extends Service {
    private HandlerThread thread;
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("WearableListenerService");
        thread.start();
        handler = new Handler(thread.getLooper());
        String address = Wearable.address(Wearable.nodeOf(this), this);
        Wearable.register(Wearable.messageListeners, this, address);
        Wearable.register(Wearable.dataListeners, this, address);
    }

    @Override
    public void onDestroy() {
        Wearable.unregister(Wearable.messageListeners, this);
        Wearable.unregister(Wearable.dataListeners, this);
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    /** Creates the listener services the manifest declares for the node's side (main thread). */
    static List<WearableListenerService> startDeclared(Context context, String node) {
        List<WearableListenerService> started = new ArrayList<>();
        try {
            for (ServiceInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<?> type = Class.forName(info.name);
                if (WearableListenerService.class.isAssignableFrom(type)
                        && type.getName().startsWith(Wearable.watchPackage) == Wearable.WATCH.equals(node)) {
                    WearableListenerService service = (WearableListenerService) type.newInstance();
                    service.attachBaseContext(context.getApplicationContext());
                    service.onCreate();
                    started.add(service);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return started;
    }

    public void onMessageReceived(MessageEvent messageEvent) {}

    public void onDataChanged(DataEventBuffer dataEvents) {}
}
