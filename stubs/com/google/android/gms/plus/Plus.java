// Stands in for Google+ sign-in. Tests configure the account through the statics: a client with
// Plus.API connects only once signedIn is true; before that it fails with SIGN_IN_REQUIRED, and
// sending that failure's resolution (the account picker) signs in and reconnects the client.
package com.google.android.gms.plus;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

import java.util.Map;
import java.util.WeakHashMap;

public final class Plus {
    /** The signed-in person and account; signedIn says whether a default account is chosen. */
    public static Person person = new Person("108215739950142", "Mara Lindqvist", "https://plus.example/photos/mara.jpg?sz=50");
    public static String accountName = "mara.lindqvist@example.com";
    public static volatile boolean signedIn = false;

    private static final Map<GoogleApiClient, String> pickers = new WeakHashMap<>();
    private static int pickerCount;

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Api API = new Api() {
        @Override
        protected ConnectionResult check(final GoogleApiClient client) {
            if (signedIn) return null;
            Context app = client.getContext().getApplicationContext();
            String action = pickers.get(client);
            if (action == null) {
                action = "com.google.android.gms.plus.SIGN_IN." + (++pickerCount);
                pickers.put(client, action);
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        signedIn = true;
                        client.connect();
                    }
                }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            }
            // Unlike Play Services, no picker screen is shown: sending this intent only reaches
            // the receiver above, which signs in and calls connect itself.
            Intent picker = new Intent(action).setPackage(app.getPackageName());
            return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    PendingIntent.getBroadcast(app, 0, picker, PendingIntent.FLAG_IMMUTABLE));
        }
    };

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return signedIn ? person : null;
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return accountName;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            signedIn = false;
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            signedIn = false;
            client.disconnect();
            return new PendingResult<>(new Status(0));
        }
    }
}
