// Stand-in for Juphoon's JCClientCallback: login and connection events.
package com.juphoon.cloud;

public interface JCClientCallback {
    void onLogin(boolean success, int reason);

    void onLogout(int reason);

    void onClientStateChange(int oldState, int newState);

    void onOnlineMessageReceive(String userId, String content);

    void onOnlineMessageSendResult(int operationId, boolean result);
}
