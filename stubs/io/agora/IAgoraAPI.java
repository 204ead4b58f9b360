// Stand-in for Agora's signalling interface IAgoraAPI: its ICallBack receives the SDK's events.
package io.agora;

/**
 * Unlike Agora's IAgoraAPI, which also declares the calls that send requests (login, joining a
 * channel, sending a message), this one declares only its callback interface.
 */
public interface IAgoraAPI {

    interface ICallBack {
        void onLog(String txt);

        void onInvokeRet(String callID, String err, String resp);

        void onMsg(String from, String t, String msg);

        void onMessageInstantReceive(String account, int uid, String msg);

        void onUserAttrResult(String account, String name, String value);

        void onUserAttrAllResult(String account, String value);

        void onChannelQueryUserNumResult(String channelName, int error, int num);

        void onChannelQueryUserIsIn(String channelName, String account, int isIn);

        void onChannelAttrUpdated(String channelName, String name, String value, String type);

        void onError(String name, int ecode, String desc);

        void onQueryUserStatusResult(String name, String status);

        void onDbg(String title, byte[] data);

        void onBCCall_result(String callID, String s1, String s2);

        void onReconnecting(int nretry);

        void onReconnected(int fd);

        void onLoginSuccess(int uid, int fd);

        void onLogout(int ecode);

        void onLoginFailed(int ecode);

        void onChannelJoined(String channelName);

        void onChannelJoinFailed(String channelName, int ecode);

        void onChannelLeaved(String channelName, int ecode);

        void onChannelUserJoined(String account, int uid);

        void onChannelUserLeaved(String account, int uid);

        void onChannelUserList(String[] accounts, int[] uids);

        void onInviteReceivedByPeer(String channelName, String account, int uid);

        void onInviteAcceptedByPeer(String channelName, String account, int uid, String extra);

        void onInviteRefusedByPeer(String channelName, String account, int uid, String extra);

        void onInviteEndByPeer(String channelName, String account, int uid, String extra);

        void onInviteEndByMyself(String channelName, String account, int uid);

        void onInviteReceived(String channelName, String account, int uid, String extra);

        void onInviteMsg(String channelName, String account, int uid, String s3, String s4, String s5);

        void onInviteFailed(String channelName, String account, int uid, int ecode, String extra);

        void onMessageSendProgress(String messageID, String s1, String s2, String s3);

        void onMessageSendError(String messageID, int ecode);

        void onMessageSendSuccess(String messageID);

        void onMessageAppReceived(String msg);

        void onMessageChannelReceive(String channelID, String account, int uid, String msg);
    }
}
