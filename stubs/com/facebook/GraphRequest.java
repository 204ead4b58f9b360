// Stand-in for Facebook's GraphRequest: no network; the "me" request answers, on the main
// looper, from the account the stand-in is set to (LoginManager.setAccount).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * "fields" names the user fields wanted (comma-separated); without it, id and name.
     */
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Returns nothing in this stub; Facebook's executeAsync returns the GraphRequestAsyncTask that
     * runs the request.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = mToken == null || mToken.isExpired() ? null
                    : LoginManager.getProfile(mToken.getUserId(), mParameters.getString("fields", "id,name"));
            mCallback.onCompleted(me, new GraphResponse(me, me == null ? "the access token is not valid" : null));
        });
    }
}
