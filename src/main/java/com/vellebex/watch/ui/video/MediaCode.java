/*
 * Defines integer event codes in two nested groups: SignalManager holds signaling events numbered
 * 1 to 12, and MediaManager holds media events numbered 1 to 8. MediaManager, the RTC handler,
 * passes several of the media codes as the code argument of MediaCallback.onMediaEvent. Numbers
 * repeat across the groups: JOIN_CHANNEL is 2 here but 1 in the media group. A code therefore only
 * has meaning together with the group the sender took it from.
 */
package com.vellebex.watch.ui.video;

/**
 * 信令回调
 *
 */
public class MediaCode {

    /**
     * RTC音视频信令
     */
    public static class SignalManager {
        /**
         * 登录成功
         */
        public static final int LOGIN = 1;
        /**
         * 加入频道成功
         */
        public static final int JOIN_CHANNEL = 2;
        /**
         * 对端同意呼叫
         */
        public static final int PEER_ACCEPT = 3;
        /**
         * 对端拒绝呼叫
         */
        public static final int PEER_REJECT = 4;
        /**
         * 个人用户或端侧设备加入频道信令回调
         */
        public static final int PEER_JOIN = 5;
        /**
         * 个人用户或端侧设备离开频道的信令回调
         */
        public static final int PEER_LEAVE = 6;
        /**
         * 端侧设备收到呼叫通话邀请
         */
        public static final int INVITE_END = 7;
        /**
         * 退出登录
         */
        public static final int LOGOUT = 8;
        /**
         * 本端发送消息已被服务器接收的回调
         */
        public static final int PEER_RECEIVED = 9;
        /**
         * 呼叫失败
         */
        public static final int INVITE_FAIL = 10;

        /**
         * 退出频道
         */
        public static final int CHANNEL_LEAVE = 11;
        /**
         * Carries no description; it takes the next free value after CHANNEL_LEAVE, so every
         * signaling code in this group stays distinct.
         */
        public static final int USER_NUM = 12;
    }


    /**
     * RTC视频媒体信令
     */
    public static class MediaManager {
        /**
         * 本地用户加入回调
         */
        public static final int JOIN_CHANNEL = 1;
        /**
         * 远端用户解码第一帧回调
         */
        public static final int FIRST_REMOTE_VIDEO_DECODED = 2;
        /**
         * 本地视频显示回调
         */
        public static final int FIRST_LOCAL_VIDEO = 3;
        /**
         * 其他用户加入当前媒体频道回调
         */
        public static final int USER_JOINED = 4;
        /**
         * RTC错误信令回调
         */
        public static final int ERROR = 5;
        /**
         * 用户离线回调信令
         */
        public static final int OFF_LINE = 6;
        /**
         * 远端用户停发/重发视频流信令
         */
        public static final int MUTE_VIDEO = 7;
        /**
         * 用户摄像头切换回调
         */
        public static final int SWITCH_CAMERA = 8;
    }
}
