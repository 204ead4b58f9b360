/*
 * Integer event codes that JCManager passes to the listener interfaces. The values jump from 9 to
 * 16, so callers should compare against the named constants rather than a numeric range.
 */
package com.vellebex.watch.ui.video.juphoon;

public class JCallEventType {
    //呼出等待接听
    public static  final int CALL_OUT_WAIT=1;
    //呼入来电
    public static final int CALL_IN_RINGING=2;
    //外拨电话已创建
    public static final int CALL_OUT=3;
    //呼入电话未接听
    public static final int CALL_IN=4;
    //通话已创建
    public static final int CALL_TALK_ING=5;
    //通话网络已断开
    public static final int PEER_NET_DISCONNED=6;
    //网络状态改变
    public static final int PEER_NET_STATUS_CHANGE=7;
    //未接来电
    public static final int CALL_NO_ANSWER_FINISH=8;
    //不在线或者用户不存在
    public static final int CALL_NO_ANSWER_OFFLINE_OR_NO_FOUND_FINISH=9;
    //占线或者未知原因
    public static final int CALL_NO_ANSWER_BUSY_FINISH=16;
    //通话已结束 通话结束，不论拨出或是接听
    public static final int CALL_ANSWERING_FINISH=17;
    //通话已结束 未知原因
    public static final int CALL_ANSWERING_UNKNOW_FINISH=18;
}
