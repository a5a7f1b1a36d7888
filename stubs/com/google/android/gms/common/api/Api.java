// Stands in for Play Services' Api token passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api {
    // Null when a client holding this API may connect, otherwise why it may not.
    protected ConnectionResult check(GoogleApiClient client) {
        return null;
    }
}
