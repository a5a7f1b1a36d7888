package io.elteren.liana.beans.response;

/**
 * OAuth token answer of /oauth/token. Field names follow the OAuth JSON.
 */
public class Login {

    private String access_token;
    private String refresh_token;
    private String token_type;
    private int expires_in;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getTokenType() {
        return token_type;
    }

    public int getExpiresIn() {
        return expires_in;
    }
}
