// Stand-in for Juphoon's JCMediaDevice (the phone's camera and audio as the SDK drives them): video
// views are plain SurfaceViews, and the speaker is handed on to Android's AudioManager.
package com.juphoon.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;

public class JCMediaDevice {
    private static JCMediaDevice sInstance;

    /** Whether a call that starts talking turns the speaker on. */
    public boolean defaultSpeakerOn;

    private final Context mContext;
    private final AudioManager mAudioManager;
    private boolean mCameraOpen;

    private JCMediaDevice(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The callback is never stored, so this stub never delivers camera, audio or render events.
     * Juphoon's SDK reports those events through the callback passed here.
     */
    public static synchronized JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        if (sInstance == null) sInstance = new JCMediaDevice(client.getContext());
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    /**
     * The stand-in's camera takes no pictures, so there is nothing to turn.
     */
    public void setVideoAngle(int angle) {
    }

    public boolean enableSpeaker(boolean enable) {
        mAudioManager.setSpeakerphoneOn(enable);
        return true;
    }

    public boolean isSpeakerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    public boolean isCameraOpen() {
        return mCameraOpen;
    }

    /**
     * Opens the camera and gives the view of its preview.
     */
    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        mCameraOpen = true;
        return new JCMediaDeviceVideoCanvas(new SurfaceView(mContext));
    }

    /**
     * A view for the video stream renderId (a call's JCCallItem.getRenderId()).
     */
    public JCMediaDeviceVideoCanvas startVideo(String renderId, int renderType) {
        return new JCMediaDeviceVideoCanvas(new SurfaceView(mContext));
    }

    public void stopVideo(JCMediaDeviceVideoCanvas canvas) {
    }

    public boolean stopCamera() {
        mCameraOpen = false;
        return true;
    }
}
