// Stands in for the Wearable listener service: while created it is registered with the data layer
// stand-in for its side, and receives messages and data changes on its own background thread.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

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

    public void onMessageReceived(MessageEvent messageEvent) {}

    public void onDataChanged(DataEventBuffer dataEvents) {}
}
