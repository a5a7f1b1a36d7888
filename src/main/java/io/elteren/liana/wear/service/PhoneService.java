/*
 * Listens for Wearable messages and turns one with the logout path into an app-local broadcast
 * with action ACTION_SEND, so receivers in this app registered for that action can react; every
 * other path goes to the default handling.
 */
package io.elteren.liana.wear.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class PhoneService extends WearableListenerService {

    private static final String LIANA_LOGOUT = "/lianaLogout";


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        if (messageEvent.getPath().equals(LIANA_LOGOUT)) {
            System.out.println("messageEvent = " + messageEvent.getPath());

            Intent messageIntent = new Intent();
            messageIntent.setAction(Intent.ACTION_SEND);
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        } else {
            super.onMessageReceived(messageEvent);
        }
    }
}
