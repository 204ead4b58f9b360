package com.vellebex.watch.ui.video.juphoon;

/**
 * Login and client-state events of the Juphoon client, forwarded by JCManager.
 */
public interface JuphoonSignalListener {
    /**
     * 登录结果
     * @param success 是否成功
     * @param reason  失败原因
     */
    void onLogin(boolean success, int reason);

    /**
     * 登出
     * @param reason 原因
     */
    void onLogOut(int reason);

    /**
     * 客户端状态改变，状态3为已登录
     */
    void onClientStateChange(int oldState, int newState);
}
