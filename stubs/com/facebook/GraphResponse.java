// Stand-in for Facebook's GraphResponse: a Graph API answer, or the error it ended in.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mObject;
    private final String mError;

    GraphResponse(JSONObject object, String error) {
        mObject = object;
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: " + (mError != null ? "error: " + mError : "graphObject: " + mObject) + "}";
    }
}
