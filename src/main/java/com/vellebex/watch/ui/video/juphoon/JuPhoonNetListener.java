package com.vellebex.watch.ui.video.juphoon;

import com.juphoon.cloud.JCCallItem;

/**
 * status carries the item's video send status as read at the moment of the event.
 */
public interface JuPhoonNetListener {
    /**
     * 网络状态发生改变
     * @param callType 通话类型
     * @param item  JCCallItem
     * @param status 音频或视频网络状态
     */
    void OnPeerNetChange(@JCallEvent int callType, JCCallItem item, int status);
}
