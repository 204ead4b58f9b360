/*
 * Wraps one shared RTC engine and turns its event callbacks into calls on a single MediaCallback
 * listener. The engine is created when the singleton is first built, with this object registered
 * as its event handler, and it can be destroyed and later rebuilt on demand through getRtcEngine.
 * A caller sets the listener, joins a channel, and then receives codes from MediaCode.MediaManager
 * with extras that differ per event. Leaving the channel drops the listener, so it must be set
 * again before the next call. Most engine callbacks are only passed to logger, which discards
 * them.
 */
package com.vellebex.watch.ui.video;

import android.os.Environment;

import com.vellebex.watch.base.App;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.xutils.common.util.LogUtil;

public class MediaManager extends IRtcEngineEventHandler {

    /**
     * Created lazily by getInstance; the constructor that getInstance calls also creates the
     * engine.
     */
    private static MediaManager instance;

    /**
     * Null before creation, after a failed create, and after destoryRtcEngine. getRtcEngine
     * recreates it, but joinChannel uses it directly and needs it set.
     */
    private RtcEngine rtcEngine;

    /**
     * The only listener; setMediaListener replaces it and leaveChannel sets it to null, after
     * which forwarded events are dropped.
     */
    private MediaCallback callback;

    /**
     * Holds 0 or 1 and is flipped by switchCamera only after the engine reports a successful
     * switch. It starts at 0 and is never read back from the engine.
     */
    private int facing = 0;

    /**
     * 媒体事件通知
     */
    public interface MediaCallback {
        /**
         * code is a MediaCode.MediaManager value, and extras are boxed in an order fixed per
         * event; for example FIRST_REMOTE_VIDEO_DECODED sends uid, width, height, elapsed.
         */
        void onMediaEvent(int code, Object... extras);
    }

    private MediaManager() {
        initRtcEngine();
    }

    /**
     * The first call builds the instance and, through the constructor, the engine; the class lock
     * keeps two first callers from both constructing it.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs from the constructor and from getRtcEngine whenever the field is null. Passing this
     * object as the handler routes every engine event into the overrides below. The settings are
     * applied right after creation, so an exception from any of them also lands in the catch.
     */
    private synchronized void initRtcEngine() {
        if (rtcEngine == null) {
            synchronized (MediaManager.class) {
                if (rtcEngine == null) {
                    try {
                        rtcEngine = RtcEngine.create(App.getInstance(), "YOUR_AGORA_APP_ID", this);
                        rtcEngine.setLogFile(Environment.getExternalStorageDirectory() + "/log/agora-rtc.log");
                        rtcEngine.enableVideo();//开启视频，默认是语音
                        rtcEngine.enableAudioVolumeIndication(100, 3,true);// 设置音量提示的间隔时间，单位毫秒；是否显示本地麦克风音量
                        rtcEngine.adjustRecordingSignalVolume(200);// 调节录音信号音量，200
                        rtcEngine.setDefaultAudioRoutetoSpeakerphone(true);// 扬声器开启
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the field after any failure lets the next getRtcEngine call try
                        // creation again, and that retry can also return null.
                        rtcEngine = null;
                    }
                }
            }
        }
    }

    /**
     * Stops recording and preview before destroying the engine, then clears the field so a later
     * getRtcEngine builds a new engine. The listener and facing are left unchanged.
     */
    public void destoryRtcEngine() {
        if (rtcEngine != null) {
            rtcEngine.stopAudioRecording();
            rtcEngine.stopPreview();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    private int getFacing() {
        return facing;
    }

    /**
     * Replaces any earlier listener, because only one listener receives events.
     */
    public void setMediaListener(MediaCallback callback) {
        this.callback = callback;
    }

    /**
     * 加入RTC媒体频道
     */
    public void joinChannel(String channelId){
        // With uid 0 the engine picks a uid, which comes back through onJoinChannelSuccess inside
        // the JOIN_CHANNEL extras. The field is used as it is, so the engine must exist; after
        // destoryRtcEngine, for instance, call getRtcEngine first.
        rtcEngine.joinChannel(null, channelId, null, 0); // if you do not specify the uid, we will generate the uid for you
    }
    /**
     * 离开RTC媒体频道
     */
    public void leaveChannel(){
        if (rtcEngine!=null){
            rtcEngine.leaveChannel();
            rtcEngine.stopPreview();
        }
        // Cleared even when no engine exists, so events that arrive after leaving, such as
        // onLeaveChannel, reach no listener.
        callback=null;
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int i, int i2, int i3) {
        super.onRemoteVideoStateChanged(uid, i, i2, i3);
        logger("远端视频接收解码回调：onRemoteVideoStateChangeduid:   " + uid+ "   ,state:" +i+"reason:"+i2+" elapsed:"+i3);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        logger("远端视频接收解码回调："
                + "uid = " + uid
                + ", width = " + width
                + ", height = " + height
                + ", elapsed = " + elapsed
        );
        // Each forwarding callback checks for a listener first; with none set, the event is
        // dropped after logging.
        if (null != callback) {
            callback.onMediaEvent(MediaCode.MediaManager.FIRST_REMOTE_VIDEO_DECODED,
                    uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        logger("其他用户加入当前媒体频道回调："
                + "uid = " + uid
                + ", elapsed = " + elapsed
        );
        if (null != callback) {
            callback.onMediaEvent(MediaCode.MediaManager.USER_JOINED, uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        logger("其他用户离开当前媒体频道回调："
                + "uid = " + uid
                + ", reason = " + reason
        );
        if (null != callback) {
            callback.onMediaEvent(MediaCode.MediaManager.OFF_LINE, uid, reason);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        logger("其他用户已停发/已重发视频流回调："
                + "uid = " + uid
                + ", muted = " + muted
        );
        if (null != callback) {
            callback.onMediaEvent(MediaCode.MediaManager.MUTE_VIDEO, uid,
                    muted);
        }

    }

    @Override
    public void onRtcStats(RtcStats rtcStats) {
        logger("Rtc Engine统计数据回调："
                + "stats = " + rtcStats);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        logger("离开媒体频道回调："
                + "stats = " + stats
        );
    }

    @Override
    public void onError(int err) {
        logger("onError："
                + "err = " + err
        );
        if (null != callback) {
            callback.onMediaEvent(MediaCode.MediaManager.ERROR, err);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        logger("加入媒体频道回调："
                + "channel = " + channel
                + ", uid = " + uid
                + ", elapsed = " + elapsed
        );
        if (null != callback) {
            // The first extra is always true, followed by channel, uid and elapsed. A listener
            // that reads by index therefore finds the assigned uid at extras[2].
            callback.onMediaEvent(MediaCode.MediaManager.JOIN_CHANNEL, true,channel,uid, elapsed);
        }

    }

    /**
     * Rejoins after a dropped connection are only logged and send no JOIN_CHANNEL event.
     */
    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        logger("重新加入媒体频道回调："
                + "channel = " + channel
                + ", uid = " + uid
                + ", elapsed = " + elapsed
        );
    }

    @Override
    public void onWarning(int warn) {
        logger("发生警告回调："
                + "warn = " + warn
        );
    }

    @Override
    public void onCameraReady() {
        logger("摄像头启用");
    }

    @Override
    public void onVideoStopped() {
        logger("视频功能停止");
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        logger("音频质量回调："
                + "uid = " + uid
                + ", quality = " + quality
                + ", delay = " + delay
                + ", lost = " + lost
        );

    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        logger("说话声音音量提示回调："
                + "speakers = " + speakers
                + ", totalVolume = " + totalVolume);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        logger("频道内网络质量报告回调："
                + "quality = " + uid
                + ", txQuality=" + txQuality
                + ", rxQuality=" + rxQuality
        );
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        logger("用户静音回调："
                + "uid = " + uid
                + ", muted = " + muted
        );
    }

    @Override
    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
        logger("远端视频统计回调："
                + "uid = " + uid
                + ", delay = " + delay
                + ", receivedBitrate = " + receivedBitrate
                + ", receivedFrameRate = " + receivedFrameRate
        );

    }

    @Override
    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
        logger("本地视频统计回调："
                + "sentBitrate = " + sentBitrate
                + ", sentFrameRate = " + sentFrameRate
        );
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        logger("远端视频显示回调："
                + "uid = " + uid
                + ", width = " + width
                + ", height = " + height
                + ", elapsed = " + elapsed
        );
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        logger("本地视频显示回调："
                + "width = " + width
                + ", height = " + height
                + ", elapsed = " + elapsed
        );
        if (null != callback) {
            callback.onMediaEvent(MediaCode.MediaManager.FIRST_LOCAL_VIDEO,
                    width, height, elapsed);
        }
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        // Maps routing values 0 to 5 to texts for headset, earpiece, headset without mic, phone
        // speaker, external speaker and Bluetooth headset. Any other value, for example -1, gives
        // the default-route text. Only the log message depends on this value.
        logger((routing == 0 ? "语音路由已变更回调：" +
                "使用耳机为语音路由" :
                (routing == 1 ? "语音路由已变更回调：" +
                        "使用听筒为语音路由" :
                        (routing == 2 ? "语音路由已变更回调：" +
                                "使用不带麦的耳机为语音路由" :
                                (routing == 3 ? "语音路由已变更回调：" +
                                        "使用手机的扬声器为语音路由" :
                                        (routing == 4 ? "语音路由已变更回调：" +
                                                "使用外接的扬声器为语音路由" :
                                                (routing == 5 ? "语音路由已变更回调：" +
                                                        "使用蓝牙耳机为语音路由" :
                                                        "语音路由已变更回调：" + "使用默认的语音路由")))))));
    }

    /**
     * 切换摄像头，facing为0时切到前置，为1时切到后置
     */
    public boolean switchCamera() {
        // With facing 0, a successful switch sets facing to 1 and returns at once; without that
        // return, the next check would see 1 and switch straight back. A failed switch leaves
        // facing at 0, skips the second branch, and returns false.
        if (getFacing() == 0) {
            if (getRtcEngine().switchCamera() == 0) {
                facing = 1;
                LogUtil.w("切换到前置摄像头");
                return true;
            }
        }
        if (getFacing() == 1) {
            if (getRtcEngine().switchCamera() == 0) {
                facing = 0;
                LogUtil.w("切换到后置摄像头");
                return true;
            }
        }
        return false;
    }


    /**
     * Recreates the engine when it was destroyed or never created, and returns null if creation
     * fails again.
     */
    public RtcEngine getRtcEngine() {
        if (null == rtcEngine) {
            initRtcEngine();
        }
        return rtcEngine;
    }

    /**
     * The body is empty, so every message the callbacks build is discarded, and the log-only
     * callbacks do nothing beyond building strings.
     */
    private void logger(String msg) {
    }
}
