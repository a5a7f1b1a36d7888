// Stands in for the Facebook SDK's GraphRequest: a /me request answers, on the main looper, with the
// fields asked for from the signed-in person's profile in ME (configurable by tests).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** The signed-in person's Graph /me object. */
    public static String ME = "{\"id\":\"10206871934452371\",\"name\":\"Jonas Weber\",\"first_name\":\"Jonas\","
            + "\"last_name\":\"Weber\",\"email\":\"jonas.weber@example.com\",\"about\":\"Climbing, jazz and long walks.\","
            + "\"hometown\":{\"id\":\"1\",\"name\":\"Hamburg, Germany\"},\"location\":{\"id\":\"2\",\"name\":\"Berlin, Germany\"},"
            + "\"languages\":[{\"id\":\"3\",\"name\":\"German\"},{\"id\":\"4\",\"name\":\"English\"}]}";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) { this.callback = callback; }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The Graph API answers with the requested fields only, and always the id.
                JSONObject me = new JSONObject(ME);
                String fields = parameters.getString("fields");
                JSONObject answer = fields == null ? me : new JSONObject().put("id", me.get("id"));
                if (fields != null) {
                    for (String field : fields.split(",")) {
                        if (me.has(field.trim())) answer.put(field.trim(), me.get(field.trim()));
                    }
                }
                callback.onCompleted(answer, new GraphResponse(answer));
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        });
    }
}
