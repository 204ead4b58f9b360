// Stand-in for Juphoon's JCCall (calls through a cloud service, not in this build): no media flows;
// the watch at the other end is played by static stand-in settings.
package com.juphoon.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls answer through JCCallCallback on the main looper, in the SDK's order. The watch is played,
 * for runs and tests, by setPeerResponse (how it answers a call), peerCalls (it calls the app) and
 * peerHangsUp.
 */
public class JCCall {
    /** A called watch answers, with video for a video call. */
    public static final int PEER_ANSWERS = 0;
    /** A called watch refuses. */
    public static final int PEER_REFUSES = 1;
    /** A called watch never answers. */
    public static final int PEER_SILENT = 2;

    public static final int REASON_NONE = 0;
    public static final int REASON_DECLINE = 9;

    public static class CallParam {
        public String extraParam;
        /** Ties the call to the app's own record of it. */
        public String ticket;

        public CallParam(String extraParam, String ticket) {
            this.extraParam = extraParam;
            this.ticket = ticket;
        }
    }

    /** Audio and video settings for calls; the stand-in carries no media, so every mode is alike. */
    public static class MediaConfig {
        public boolean audioRxAgc = true;
        public boolean videoResolutionControl = true;

        public static MediaConfig generateByMode(int mode) {
            return new MediaConfig();
        }

        @Override
        public String toString() {
            return "MediaConfig{audioRxAgc=" + audioRxAgc + ", videoResolutionControl=" + videoResolutionControl + "}";
        }
    }

    private static JCCall sInstance;
    private static int sPeerResponse = PEER_ANSWERS;
    /** The user id of a watch whose call waits for a login. */
    private static String sWaitingCaller;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final JCClient mClient;
    private final JCMediaDevice mMediaDevice;
    private final JCCallCallback mCallback;
    private final List<JCCallItem> mCallItems = new ArrayList<>();

    private JCCall(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        mClient = client;
        mMediaDevice = mediaDevice;
        mCallback = callback;
    }

    public static synchronized JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        if (sInstance == null) sInstance = new JCCall(client, mediaDevice, callback);
        return sInstance;
    }

    /**
     * Ends the call module; events still on their way are dropped.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    /**
     * How the watch answers the app's next calls: PEER_ANSWERS (the default), PEER_REFUSES or
     * PEER_SILENT.
     */
    public static void setPeerResponse(int response) {
        sPeerResponse = response;
    }

    /**
     * The watch (its user id) calls the logged-in user; with no one logged in yet, the call rings
     * after the next login.
     */
    public static void peerCalls(String userId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JCCall call = sInstance;
            if (call != null && call.mClient == JCClient.getInstance() && call.mClient.getState() == JCClient.STATE_LOGINED) {
                call.ring(userId);
            } else {
                sWaitingCaller = userId;
            }
        });
    }

    /**
     * The watch ends its call: a talk ends, an outgoing call it has not answered is declined, an
     * incoming one is missed.
     */
    public static void peerHangsUp() {
        new Handler(Looper.getMainLooper()).post(() -> {
            sWaitingCaller = null;
            JCCall call = sInstance;
            if (call == null) return;
            for (JCCallItem item : new ArrayList<>(call.mCallItems)) {
                if (item.mState == JCCallItem.STATE_TALKING) {
                    call.end(item, JCCallItem.STATE_OK, REASON_NONE, "");
                } else if (item.getDirection() == JCCallItem.DIRECTION_OUT) {
                    call.end(item, JCCallItem.STATE_CANCELED, REASON_DECLINE, "");
                } else {
                    call.end(item, JCCallItem.STATE_MISSED, REASON_NONE, "");
                }
            }
        });
    }

    static void deliverWaitingCall() {
        String caller = sWaitingCaller;
        JCCall call = sInstance;
        if (caller != null && call != null) {
            sWaitingCaller = null;
            call.later(() -> call.ring(caller));
        }
    }

    /**
     * Calls the user; the watch answers as setPeerResponse says. False when not logged in or
     * already in a call.
     */
    public boolean call(String userId, boolean video, CallParam callParam) {
        if (mClient.getState() != JCClient.STATE_LOGINED || TextUtils.isEmpty(userId) || !mCallItems.isEmpty()) {
            return false;
        }
        JCCallItem item = new JCCallItem(JCCallItem.DIRECTION_OUT, userId, video);
        mCallItems.add(item);
        int response = sPeerResponse;
        later(() -> {
            mCallback.onCallItemAdd(item);
            item.mState = JCCallItem.STATE_PENDING;
            mCallback.onCallItemUpdate(item, new JCCallItem.ChangeParam());
        });
        later(() -> {
            if (!mCallItems.contains(item)) return;
            if (response == PEER_ANSWERS) {
                talk(item);
            } else if (response == PEER_REFUSES) {
                end(item, JCCallItem.STATE_CANCELED, REASON_DECLINE, "");
            }
        });
        return true;
    }

    /**
     * Answers a ringing incoming call.
     */
    public boolean answer(JCCallItem item, boolean video) {
        if (!mCallItems.contains(item) || item.getDirection() != JCCallItem.DIRECTION_IN
                || item.mState != JCCallItem.STATE_PENDING) {
            return false;
        }
        later(() -> {
            if (mCallItems.contains(item)) talk(item);
        });
        return true;
    }

    /**
     * Ends a call: a talk ends, an outgoing call is cancelled, an incoming one declined.
     */
    public boolean term(JCCallItem item, int reason, String description) {
        if (item == null) return false;
        int state = item.mState == JCCallItem.STATE_TALKING ? JCCallItem.STATE_OK
                : item.getDirection() == JCCallItem.DIRECTION_OUT ? JCCallItem.STATE_CANCELED : JCCallItem.STATE_CANCEL;
        return end(item, state, reason, description);
    }

    /**
     * Turns the phone's microphone off, or on again.
     */
    public boolean mute(JCCallItem item) {
        if (item == null) return false;
        AudioManager audioManager = (AudioManager) mClient.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(!audioManager.isMicrophoneMute());
        return true;
    }

    /**
     * The stand-in carries no media, so there is nothing to reconfigure.
     */
    public boolean updateMediaConfig(MediaConfig mediaConfig) {
        return true;
    }

    private void ring(String userId) {
        if (!mCallItems.isEmpty()) return;
        JCCallItem item = new JCCallItem(JCCallItem.DIRECTION_IN, userId, true);
        item.mState = JCCallItem.STATE_PENDING;
        mCallItems.add(item);
        mCallback.onCallItemAdd(item);
    }

    private void talk(JCCallItem item) {
        item.mState = JCCallItem.STATE_TALKING;
        item.mUploadVideoStreamOther = item.mVideo;
        mMediaDevice.enableSpeaker(mMediaDevice.defaultSpeakerOn);
        JCCallItem.ChangeParam change = new JCCallItem.ChangeParam();
        // The link's quality is first known when the talk starts.
        change.netStatus = true;
        mCallback.onCallItemUpdate(item, change);
    }

    private boolean end(JCCallItem item, int state, int reason, String description) {
        if (!mCallItems.remove(item)) return false;
        item.mState = state;
        item.mReason = reason;
        later(() -> mCallback.onCallItemRemove(item, reason, description));
        return true;
    }

    /**
     * Runs a step on the main looper while this call module lives.
     */
    private void later(Runnable step) {
        mMainHandler.post(() -> {
            if (sInstance == this) step.run();
        });
    }
}
