// Stands in for Play Services' OAuth Scope passed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) { this.uri = uri; }
}
