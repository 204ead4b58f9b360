// Stand-in for Agora's RTC engine (a cloud media service and the camera, not in this build): no
// media flows and video views are plain SurfaceViews.
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Joining and leaving a channel, and the watch arriving or leaving (peerJoinChannel /
 * peerLeaveChannel, which the signalling stand-in calls), answer through the
 * IRtcEngineEventHandler on the main looper, in the SDK's order.
 */
public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -1;
    private static final int ERR_NOT_READY = -2;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -3;
    /** onUserOffline reason: the user left. */
    private static final int USER_OFFLINE_QUIT = 0;
    /** Size of the watch's video, portrait. */
    private static final int PEER_VIDEO_WIDTH = 480;
    private static final int PEER_VIDEO_HEIGHT = 640;

    private static RtcEngine sEngine;
    /** The watch's user id in each media channel it is in. */
    private static final Map<String, Integer> sPeers = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private final AudioManager mAudioManager;
    private final IRtcEngineEventHandler mHandler;
    private VideoEncoderConfiguration.VideoDimensions mDimensions = new VideoEncoderConfiguration.VideoDimensions(640, 360);
    private boolean mVideoEnabled;
    private boolean mSpeakerphone;
    private VideoCanvas mLocalCanvas;
    private boolean mLocalFrameShown;
    private String mChannel;
    private long mJoinedAt;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mHandler = handler;
    }

    /**
     * The one engine of the process; a second call before destroy() returns the first engine.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sEngine == null) sEngine = new RtcEngine(context, handler);
        return sEngine;
    }

    /**
     * Ends the engine; events still on their way are dropped.
     */
    public static synchronized void destroy() {
        sEngine = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * The watch joins a media channel; the engine in that channel sees it arrive.
     */
    public static synchronized void peerJoinChannel(String channel, int uid) {
        sPeers.put(channel, uid);
        if (sEngine != null && channel.equals(sEngine.mChannel)) sEngine.peerJoined(uid);
    }

    /**
     * The watch leaves a media channel; the engine in that channel sees it go offline.
     */
    public static synchronized void peerLeaveChannel(String channel) {
        Integer uid = sPeers.remove(channel);
        RtcEngine engine = sEngine;
        if (uid != null && engine != null && channel.equals(engine.mChannel)) {
            engine.later(channel, () -> engine.mHandler.onUserOffline(uid, USER_OFFLINE_QUIT));
        }
    }

    /**
     * The stand-in writes no log.
     */
    public int setLogFile(String filePath) {
        return 0;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        mVideoEnabled = false;
        return 0;
    }

    /**
     * Audio is always on in the stand-in, which carries no sound.
     */
    public int enableAudio() {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    /**
     * The stand-in carries no sound.
     */
    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    /**
     * Handed on to Android's speakerphone when a channel is joined.
     */
    public int setDefaultAudioRoutetoSpeakerphone(boolean speakerphone) {
        mSpeakerphone = speakerphone;
        return 0;
    }

    /**
     * Switches Android's speakerphone in a joined channel.
     */
    public synchronized int setEnableSpeakerphone(boolean speakerphone) {
        if (mChannel == null) return ERR_NOT_READY;
        mAudioManager.setSpeakerphoneOn(speakerphone);
        return 0;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mAudioManager.setMicrophoneMute(muted);
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        mDimensions = config.dimensions;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        if (canvas.view == null) return ERR_INVALID_ARGUMENT;
        mLocalCanvas = canvas;
        return 0;
    }

    /**
     * The remote view stays blank, as no media flows.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas.view == null ? ERR_INVALID_ARGUMENT : 0;
    }

    /**
     * Shows the camera in the local view; the first time, the first local frame is reported.
     */
    public int startPreview() {
        if (!mVideoEnabled || mLocalCanvas == null) return ERR_NOT_READY;
        if (!mLocalFrameShown) {
            mLocalFrameShown = true;
            int width = mDimensions.width, height = mDimensions.height;
            later(null, () -> mHandler.onFirstLocalVideoFrame(width, height, elapsed()));
        }
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return mVideoEnabled ? 0 : ERR_NOT_READY;
    }

    /**
     * Joins a media channel with uid, or an engine-chosen one when 0. Only one channel at a time.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (TextUtils.isEmpty(channelName)) return ERR_INVALID_ARGUMENT;
        if (mChannel != null) return ERR_JOIN_CHANNEL_REJECTED;
        int myUid = uid != 0 ? uid : 1 + mRandom.nextInt(Integer.MAX_VALUE - 1);
        mChannel = channelName;
        mJoinedAt = SystemClock.elapsedRealtime();
        mAudioManager.setSpeakerphoneOn(mSpeakerphone);
        later(channelName, () -> mHandler.onJoinChannelSuccess(channelName, myUid, 0));
        synchronized (RtcEngine.class) {
            Integer peer = sPeers.get(channelName);
            if (peer != null) peerJoined(peer);
        }
        return 0;
    }

    public synchronized int leaveChannel() {
        if (mChannel == null) return 0;
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        mChannel = null;
        later(null, () -> mHandler.onLeaveChannel(stats));
        return 0;
    }

    private void peerJoined(int uid) {
        String channel = mChannel;
        later(channel, () -> mHandler.onUserJoined(uid, elapsed()));
        later(channel, () -> {
            // Only a video call decodes the watch's picture.
            if (mVideoEnabled) mHandler.onFirstRemoteVideoDecoded(uid, PEER_VIDEO_WIDTH, PEER_VIDEO_HEIGHT, elapsed());
        });
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - mJoinedAt);
    }

    /**
     * Delivers an event on the main looper while this engine lives and, when channel is given,
     * is still in that channel.
     */
    private void later(String channel, Runnable event) {
        mMainHandler.post(() -> {
            if (sEngine == this && (channel == null || channel.equals(mChannel))) event.run();
        });
    }
}
