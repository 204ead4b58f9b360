// Stand-in for Facebook's LoginManager (a sign-in service this build cannot reach): no network
// and no login screen.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A login completes, on the main looper, for the account set by setAccount (a stand-in setting
 * for runs and tests), or is cancelled when none is set.
 */
public class LoginManager {
    /** Facebook tokens from a login last 60 days. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager sInstance;
    private static String sAccountId;
    private static String sAccountName;
    private static String sAccountPicture;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) sInstance = new LoginManager();
        return sInstance;
    }

    /**
     * The Facebook user a login completes for: id, name and picture address; a null id makes the
     * user cancel.
     */
    public static void setAccount(String id, String name, String pictureUrl) {
        sAccountId = id;
        sAccountName = name;
        sAccountPicture = pictureUrl;
    }

    /**
     * The set account's fields among those asked for (id, name, picture), or null for another user.
     */
    public static JSONObject getProfile(String userId, String fields) {
        if (userId == null || !userId.equals(sAccountId)) return null;
        List<String> wanted = Arrays.asList(fields.split("\\s*,\\s*"));
        JSONObject me = new JSONObject();
        try {
            if (wanted.contains("id")) me.put("id", sAccountId);
            if (wanted.contains("name")) me.put("name", sAccountName);
            if (wanted.contains("picture")) {
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", sAccountPicture)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    /**
     * The callback manager is ignored and the callback is called straight from the posted login;
     * Facebook's SDK delivers the login result through that manager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sAccountId == null) {
                if (mCallback != null) mCallback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(sAccountId, permissions,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            if (mCallback != null) mCallback.onSuccess(new LoginResult(token, token.getPermissions()));
        });
    }

    /**
     * Clears only the current token; Facebook's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
