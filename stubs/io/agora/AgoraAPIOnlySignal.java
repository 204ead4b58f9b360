// Stand-in for Agora's signalling SDK (a cloud service, not in this build): no network; the watch
// at the other end is played by static stand-in settings.
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Login, channel and invite calls answer through the registered ICallBack on the main looper, in
 * the SDK's order. The watch is played, for runs and tests, by setPeerResponse (how it answers an
 * invitation), peerInvites (it calls the app) and peerHangsUp.
 */
public class AgoraAPIOnlySignal {
    /** An invited watch accepts and joins the call. */
    public static final int PEER_ANSWERS = 0;
    /** An invited watch refuses. */
    public static final int PEER_REFUSES = 1;
    /** An invited watch never answers. */
    public static final int PEER_SILENT = 2;

    private static final int ECODE_INVALID_ACCOUNT = 1;
    private static final int ECODE_NOT_LOGGED_IN = 2;
    /** onLogout code for a logout the user asked for. */
    private static final int ECODE_LOGOUT_BY_USER = 3;

    private static AgoraAPIOnlySignal sInstance;
    private static int sPeerResponse = PEER_ANSWERS;
    /** An invitation from the watch that waits for a login: channel and the watch's account. */
    private static String[] sWaitingInvite;

    /** A call with the watch: its account, and whether the watch invited. */
    private static final class Call {
        final String peer;
        final boolean incoming;
        boolean joined;

        Call(String peer, boolean incoming) {
            this.peer = peer;
            this.incoming = incoming;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mChannels = new HashSet<>();
    private final Map<String, Call> mCalls = new HashMap<>();
    private IAgoraAPI.ICallBack mCallBack;
    private String mAccount;

    private AgoraAPIOnlySignal() {
    }

    /**
     * The context and appId are ignored here. Agora's SDK uses the app id to set up its service.
     */
    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (sInstance == null) sInstance = new AgoraAPIOnlySignal();
        return sInstance;
    }

    /**
     * How the watch answers the app's next invitations: PEER_ANSWERS (the default), PEER_REFUSES
     * or PEER_SILENT.
     */
    public static void setPeerResponse(int response) {
        sPeerResponse = response;
    }

    /**
     * The watch (peerAccount) waits in the media channel and invites the logged-in user; with no
     * one logged in yet, the invitation is delivered after the next login.
     */
    public static void peerInvites(String channel, String peerAccount) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RtcEngine.peerJoinChannel(channel, uidOf(peerAccount));
            AgoraAPIOnlySignal signal = sInstance;
            if (signal != null && signal.mAccount != null) {
                signal.receiveInvite(channel, peerAccount);
            } else {
                sWaitingInvite = new String[]{channel, peerAccount};
            }
        });
    }

    /**
     * The watch ends its call or invitation in the channel and leaves it.
     */
    public static void peerHangsUp(String channel) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sWaitingInvite != null && sWaitingInvite[0].equals(channel)) sWaitingInvite = null;
            AgoraAPIOnlySignal signal = sInstance;
            Call call = signal == null ? null : signal.mCalls.remove(channel);
            if (call != null) {
                int uid = uidOf(call.peer);
                if (call.incoming) signal.tell(cb -> cb.onInviteEndByPeer(channel, call.peer, uid, ""));
                if (call.joined && signal.mChannels.contains(channel)) signal.tell(cb -> cb.onChannelUserLeaved(call.peer, uid));
            }
            RtcEngine.peerLeaveChannel(channel);
        });
    }

    public void callbackSet(IAgoraAPI.ICallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * The token, device id and retry arguments are ignored, so any non-empty account logs in and
     * no reconnect is ever tried. Agora's SDK sends the token with the login.
     */
    public void login2(String appId, String account, String token, int uid, String deviceId, int retryTimeSec, int retryCount) {
        later(() -> {
            if (TextUtils.isEmpty(account)) {
                tell(cb -> cb.onLoginFailed(ECODE_INVALID_ACCOUNT));
                return;
            }
            mAccount = account;
            int myUid = uid != 0 ? uid : uidOf(account);
            tell(cb -> cb.onLoginSuccess(myUid, 0));
            String[] invite = sWaitingInvite;
            if (invite != null) {
                sWaitingInvite = null;
                later(() -> receiveInvite(invite[0], invite[1]));
            }
        });
    }

    /**
     * 1 while logged in, else 0.
     */
    public int isOnline() {
        return mAccount != null ? 1 : 0;
    }

    public void logout() {
        later(() -> {
            if (mAccount == null) return;
            mAccount = null;
            mChannels.clear();
            mCalls.clear();
            tell(cb -> cb.onLogout(ECODE_LOGOUT_BY_USER));
        });
    }

    /**
     * Ends this instance; events still on their way are dropped.
     */
    public void destroy() {
        synchronized (AgoraAPIOnlySignal.class) {
            if (sInstance == this) sInstance = null;
        }
    }

    public void channelJoin(String channelName) {
        later(() -> {
            if (mAccount == null) {
                tell(cb -> cb.onChannelJoinFailed(channelName, ECODE_NOT_LOGGED_IN));
                return;
            }
            mChannels.add(channelName);
            tell(cb -> cb.onChannelJoined(channelName));
            Call call = mCalls.get(channelName);
            if (call != null && call.joined) tell(cb -> cb.onChannelUserJoined(call.peer, uidOf(call.peer)));
        });
    }

    public void channelLeave(String channelName) {
        later(() -> {
            if (mChannels.remove(channelName)) tell(cb -> cb.onChannelLeaved(channelName, 0));
        });
    }

    /**
     * Invites the watch to the channel; it receives the invitation and answers as setPeerResponse says.
     */
    public void channelInviteUser(String channelName, String account, int uid) {
        later(() -> {
            int peerUid = uidOf(account);
            if (mAccount == null) {
                tell(cb -> cb.onInviteFailed(channelName, account, peerUid, ECODE_NOT_LOGGED_IN, ""));
                return;
            }
            mCalls.put(channelName, new Call(account, false));
            tell(cb -> cb.onInviteReceivedByPeer(channelName, account, peerUid));
            int response = sPeerResponse;
            later(() -> {
                Call call = mCalls.get(channelName);
                if (call == null || !call.peer.equals(account)) return;
                if (response == PEER_ANSWERS) {
                    call.joined = true;
                    tell(cb -> cb.onInviteAcceptedByPeer(channelName, account, peerUid, ""));
                    if (mChannels.contains(channelName)) tell(cb -> cb.onChannelUserJoined(account, peerUid));
                    RtcEngine.peerJoinChannel(channelName, peerUid);
                } else if (response == PEER_REFUSES) {
                    mCalls.remove(channelName);
                    tell(cb -> cb.onInviteRefusedByPeer(channelName, account, peerUid, ""));
                }
            });
        });
    }

    /**
     * Ends the invitation (and the call) with the watch, which leaves the channel.
     */
    public void channelInviteEnd(String channelName, String account, int uid) {
        later(() -> {
            Call call = mCalls.get(channelName);
            if (call != null && call.peer.equals(account)) {
                mCalls.remove(channelName);
                RtcEngine.peerLeaveChannel(channelName);
            }
            tell(cb -> cb.onInviteEndByMyself(channelName, account, uidOf(account)));
        });
    }

    /**
     * Refuses the watch's invitation; the watch leaves the channel.
     */
    public void channelInviteRefuse(String channelName, String account, int uid, String extra) {
        later(() -> {
            Call call = mCalls.get(channelName);
            if (call != null && call.incoming && call.peer.equals(account)) {
                mCalls.remove(channelName);
                RtcEngine.peerLeaveChannel(channelName);
            }
        });
    }

    private void receiveInvite(String channel, String peer) {
        Call call = new Call(peer, true);
        call.joined = true;
        mCalls.put(channel, call);
        tell(cb -> cb.onInviteReceived(channel, peer, uidOf(peer), ""));
    }

    /**
     * The user id the service gives an account.
     */
    private static int uidOf(String account) {
        return account == null ? 0 : account.hashCode() & 0x7fffffff;
    }

    /**
     * Runs a step on the main looper while this instance lives.
     */
    private void later(Runnable step) {
        mMainHandler.post(() -> {
            if (sInstance == this) step.run();
        });
    }

    private void tell(Consumer<IAgoraAPI.ICallBack> event) {
        if (mCallBack != null) event.accept(mCallBack);
    }
}
