package com.vellebex.watch.ui.video.juphoon;

import com.juphoon.cloud.JCMediaDeviceVideoCanvas;

/**
 * Camera, video and audio output events of the Juphoon media device, forwarded by JCManager.
 */
public interface JuphoonMediaListener {
    /**
     * 摄像头更新
     */
    void onCameraUpdate();

    /**
     * 接收到视频画面
     */
    void onRenderReceived();

    /**
     * 开始渲染
     */
    void onRenderStart(JCMediaDeviceVideoCanvas canvas);

    /**
     * 音频输出改变
     */
    void onAudioOutputTypeChange(int status);
}
