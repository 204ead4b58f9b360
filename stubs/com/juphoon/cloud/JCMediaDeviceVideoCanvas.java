// Stand-in for Juphoon's JCMediaDeviceVideoCanvas: a video's view, a plain SurfaceView (no media
// flows in the stand-in).
package com.juphoon.cloud;

import android.view.SurfaceView;

public class JCMediaDeviceVideoCanvas {
    private final SurfaceView mVideoView;

    JCMediaDeviceVideoCanvas(SurfaceView videoView) {
        mVideoView = videoView;
    }

    public SurfaceView getVideoView() {
        return mVideoView;
    }
}
