// Stand-in for Juphoon's JCCallItem: one call, outgoing (DIRECTION_OUT) or incoming (DIRECTION_IN),
// and its state.
package com.juphoon.cloud;

public class JCCallItem {
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    public static final int STATE_INIT = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_TALKING = 3;
    /** Ended after talking. */
    public static final int STATE_OK = 4;
    /** An incoming call ended here before it was answered. */
    public static final int STATE_CANCEL = 5;
    /** An outgoing call ended before it was answered. */
    public static final int STATE_CANCELED = 6;
    /** An incoming call the caller ended before it was answered. */
    public static final int STATE_MISSED = 7;

    /** Video link quality: negative is poor; the stand-in's link is always normal. */
    private static final int NET_STATUS_NORMAL = 0;

    /** What changed in an update. */
    public static class ChangeParam {
        public boolean netStatus;
    }

    private final int mDirection;
    private final String mUserId;
    final boolean mVideo;
    int mState = STATE_INIT;
    int mReason;
    boolean mUploadVideoStreamOther;

    JCCallItem(int direction, String userId, boolean video) {
        mDirection = direction;
        mUserId = userId;
        mVideo = video;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getState() {
        return mState;
    }

    /**
     * Why the call ended (a JCCall.REASON_* code).
     */
    public int getReason() {
        return mReason;
    }

    /**
     * The other party.
     */
    public String getUserId() {
        return mUserId;
    }

    public int getVideoNetReceiveStatus() {
        return NET_STATUS_NORMAL;
    }

    public int getVideoNetSendStatus() {
        return NET_STATUS_NORMAL;
    }

    /**
     * Whether the other party sends video.
     */
    public boolean getUploadVideoStreamOther() {
        return mUploadVideoStreamOther;
    }

    /**
     * The other party's video stream, for JCMediaDevice.startVideo.
     */
    public String getRenderId() {
        return mUserId;
    }
}
