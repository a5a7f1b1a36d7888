/*
 * Retrofit HTTP client that handles authorization failures around each request. On a 401 or 403 it
 * synchronously refreshes the tokens through LianaApp.apiClient and stores them in Profile. It
 * then rewrites the Authorization header and sends the request once more, returning that second
 * response whatever its status. On a 400 it logs the user out: it clears the profile and stored
 * messages, restarts at SplashActivity and returns null.
 */
package io.elteren.liana.service;

import android.content.Context;
import android.content.Intent;

import io.elteren.liana.DatabaseUtils;
import io.elteren.liana.LianaApp;
import io.elteren.liana.Profile;
import io.elteren.liana.activities.SplashActivity;
import io.elteren.liana.beans.response.Login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

public class OauthClient extends OkClient {

    private Context context;

    public OauthClient(LianaApp context) {
        super();
        this.context = context;
    }

    /**
     * Works on a copy of the headers and builds a new Request, leaving the original untouched.
     * Every header named exactly Authorization is dropped. Only if one existed, a single Bearer
     * header with the current access token is appended: [Accept, Authorization: Bearer old]
     * becomes [Accept, Authorization: Bearer new].
     */
    private Request changeTokenInRequest(Request request) {
        List<Header> headers = new ArrayList<>();
        headers.addAll(request.getHeaders());


        Iterator<Header> iter = headers.iterator();
        boolean hadAuthHeader = false;

        while (iter.hasNext()) {
            Header h = iter.next();

            if (h.getName().equals("Authorization")) {
                iter.remove();
                hadAuthHeader = true;
            }
        }

        if (hadAuthHeader)
            headers.add(new Header("Authorization", "Bearer " + Profile.getInstance(context).getAccessToken()));

        return new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
    }

    @Override public Response execute(Request request) throws IOException {
        Response response = super.execute(request);
        if (response != null) {
            if (response.getStatus() == 401 || response.getStatus() == 403) {

                Login data = LianaApp.apiClient.refreshToken("refresh_token", Profile.getInstance(context).getRefreshToken(), "123", "456");

                Profile.getInstance(context).setTokenType(data.getTokenType());
                Profile.getInstance(context).setAccessToken(data.getAccessToken());
                Profile.getInstance(context).setRefreshToken(data.getRefreshToken());

                // changeTokenInRequest reads the access token from Profile, so the three setters
                // above must run first.
                Request newRequest = changeTokenInRequest(request);

                response = super.execute(newRequest);

            } else if (response.getStatus() == 400) {
                Profile.getInstance(context).setLoggedIn(false);
                Profile.getInstance(context).clearSharedPreferences();
                DatabaseUtils.getInstance().deleteAllMessagesFromDatabase();
                Intent intent = new Intent(context, SplashActivity.class);
                // CLEAR_TASK with NEW_TASK discards the existing activity stack, leaving
                // SplashActivity as the only screen; NEW_TASK is also required when starting from
                // the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                response = null;
            }
        }
        return response;
    }
}
