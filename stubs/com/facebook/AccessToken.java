// Stands in for the Facebook SDK's AccessToken of the signed-in person.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) { this.token = token; }
}
