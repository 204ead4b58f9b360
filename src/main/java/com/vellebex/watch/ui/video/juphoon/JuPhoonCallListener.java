package com.vellebex.watch.ui.video.juphoon;

import com.juphoon.cloud.JCCallItem;

/**
 * Call-lifecycle events raised by JCManager; callType is one of the JCallEventType constants.
 */
public interface JuPhoonCallListener {
    /**
     *
     * @param callType  通话类型
     * @param item  JCCallItem
     */
    void OnBeforeCallIng(@JCallEvent int callType, JCCallItem item);

    /**
     *
     * @param callType  通话类型
     * @param item  JCCallItem
     */
    void OnPeerCallIng(@JCallEvent int callType,JCCallItem item);

    /**
     *
     * @param callType  通话类型
     * @param item  JCCallItem
     */
    void OnCallInLocalAnswer(@JCallEvent int callType,JCCallItem item);
    /**
     *
     * @param callType 通话类型
     * @param item  JCCallItem
     */
    void OnCallOutRemoteAnswer(@JCallEvent int callType,JCCallItem item);

    /**
     *
     * @param callType 通话类型
     * @param item
     */
    void OnCallTalk(@JCallEvent int callType,JCCallItem item);
    /**
     *
     * @param callType 通话类型
     * @param err_code  错误类型
     * @param item  JCCallItem
     */
    void OnCallFinish(@JCallEvent int callType,int err_code, JCCallItem item);
}
