// Stands in for Play Services' GoogleApiClient: connect() reports onConnected (or the first API's
// failure, e.g. Plus sign-in required) to the callbacks, posted to the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) { client = new GoogleApiClient(context); }

        public Builder addApi(Api api) { client.apis.add(api); return this; }
        /**
         * The scope is dropped here, while the Play Services builder keeps it so the client asks
         * for that OAuth access.
         */
        public Builder addScope(Scope scope) { return this; }
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { client.callbacks.add(callbacks); return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { client.failedListeners.add(listener); return this; }
        public GoogleApiClient build() { return client; }
    }

    private final Context context;
    private final List<Api> apis = new ArrayList<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connecting, connected;

    private GoogleApiClient(Context context) { this.context = context; }

    public Context getContext() { return context; }
    public boolean isConnected() { return connected; }
    public boolean isConnecting() { return connecting; }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return; // disconnected meanwhile
            ConnectionResult result = check();
            connecting = false;
            connected = result.isSuccess();
            if (connected) {
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
            } else {
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) l.onConnectionFailed(result);
            }
        });
    }

    /**
     * The timeout is ignored and the answer comes at once, where Play Services blocks while it
     * connects, up to the timeout.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        ConnectionResult result = check();
        connecting = false;
        connected = result.isSuccess();
        return result;
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    private ConnectionResult check() {
        for (Api api : apis) {
            ConnectionResult failure = api.check(this);
            if (failure != null) return failure;
        }
        return new ConnectionResult(ConnectionResult.SUCCESS, null);
    }
}
