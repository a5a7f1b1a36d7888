// Stands in for the Facebook SDK's GraphResponse: the raw JSON of a Graph API answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) { this.object = object; }

    public String getRawResponse() { return object.toString(); }
}
