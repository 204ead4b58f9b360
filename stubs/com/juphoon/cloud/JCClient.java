// Stand-in for Juphoon's JCClient (a cloud calling service, not in this build): no network.
package com.juphoon.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A login with an account and a password succeeds, answered through JCClientCallback on the main
 * looper.
 */
public class JCClient {
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_LOGOUTING = 4;

    public static final int REASON_NONE = 0;
    /** Login refused: empty account or password. */
    public static final int REASON_AUTH = 1;

    /** Login options; the stand-in needs none. */
    public static class LoginParam {
    }

    private static JCClient sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mAppKey;
    private final JCClientCallback mCallback;
    private int mState = STATE_IDLE;
    private String mUserId;

    private JCClient(Context context, String appKey, JCClientCallback callback) {
        mContext = context;
        mAppKey = appKey;
        mCallback = callback;
    }

    public static synchronized JCClient create(Context context, String appKey, JCClientCallback callback, Object createParam) {
        if (sInstance == null) sInstance = new JCClient(context, appKey, callback);
        return sInstance;
    }

    /**
     * Ends the client; events still on their way are dropped.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    static JCClient getInstance() {
        return sInstance;
    }

    Context getContext() {
        return mContext;
    }

    /**
     * A STATE_* value; STATE_LOGINED once logged in.
     */
    public int getState() {
        return mState;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * The stand-in reaches no server.
     */
    public String getServerAddress() {
        return null;
    }

    public String getAppkey() {
        return mAppKey;
    }

    public boolean login(String userId, String password, LoginParam param) {
        if (mState != STATE_IDLE) return false;
        setState(STATE_LOGINING);
        later(() -> {
            if (mState != STATE_LOGINING) return;
            boolean success = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password);
            if (success) mUserId = userId;
            setState(success ? STATE_LOGINED : STATE_IDLE);
            mCallback.onLogin(success, success ? REASON_NONE : REASON_AUTH);
            if (success) JCCall.deliverWaitingCall();
        });
        return true;
    }

    public boolean logout() {
        if (mState != STATE_LOGINED) return false;
        setState(STATE_LOGOUTING);
        later(() -> {
            setState(STATE_IDLE);
            mCallback.onLogout(REASON_NONE);
        });
        return true;
    }

    private void setState(int state) {
        int old = mState;
        mState = state;
        later(() -> mCallback.onClientStateChange(old, state));
    }

    /**
     * Runs a step on the main looper while this client lives.
     */
    private void later(Runnable step) {
        mMainHandler.post(() -> {
            if (sInstance == this) step.run();
        });
    }
}
