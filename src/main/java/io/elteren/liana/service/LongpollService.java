/*
 * Keeps one chain of long-poll requests to the API running while the app is in the foreground.
 * onStartCommand starts a request only if none is outstanding. Each success or failure callback
 * issues the next request while shouldRun is true, and the Foreground listener flips shouldRun.
 * When shouldRun is false, a callback ends the chain and clears isRunning, so a later start
 * command can begin a new one.
 */
package io.elteren.liana.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.activeandroid.ActiveAndroid;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.beans.response.Longpoll;
import io.elteren.liana.beans.response.Message;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LongpollService extends Service implements Callback<Longpoll> {

    private Foreground.Listener listener;
    boolean shouldRun = true;
    /**
     * Prevents a second chain: a start command while a request is outstanding does nothing. If the
     * app goes to the background, a callback clears this flag, and coming back to the foreground
     * does not by itself restart polling until onStartCommand runs again.
     */
    boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        listener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                shouldRun = true;
            }

            @Override
            public void onBecameBackground() {
                shouldRun = false;
            }
        };
        Foreground.get(getApplication()).addListener(listener);
    }

    @Override
    public void success(final Longpoll longpoll, Response response) {
        // A response with all three lists null and an undelivered count of -1 or lower changes
        // neither the badge nor the bus.
        if (longpoll.getMessages() != null || longpoll.getUndeliveredCount() > -1 || longpoll.getDeliveredMessages() != null || longpoll.getReadMessages() != null) {
            ShortcutBadger.with(getApplicationContext()).count(longpoll.getUndeliveredCount());
            if (longpoll.getMessages() != null) {
                ActiveAndroid.beginTransaction();
                try {
                    for (Message m : longpoll.getMessages()) {
                        DatabaseUtils.getInstance().saveMessage(m);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    // The post comes after endTransaction, so subscribers that query the database
                    // see the committed messages; because it sits in finally, it also runs when a
                    // save throws and the transaction rolls back.
                    ActiveAndroid.endTransaction();
                    BusProvider.getInstance().post(longpoll);

                }
            } else {
                BusProvider.getInstance().post(longpoll);
            }
        }
        if (shouldRun) {
            LianaApp.apiClient.longpoll(this);
            isRunning = true;
        } else {
            isRunning = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRunning && shouldRun) {
            LianaApp.apiClient.longpoll(this);
            isRunning = true;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shouldRun = false;
        Foreground.get(getApplication()).removeListener(listener);
    }

    @Override
    public void failure(RetrofitError error) {
        if (shouldRun) {
            LianaApp.apiClient.longpoll(this);
            isRunning = true;
        } else {
            isRunning = false;
        }
    }


}
