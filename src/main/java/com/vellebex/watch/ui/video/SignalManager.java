/*
 * Wraps the Agora signaling SDK as a process-wide singleton that logs one account in, retries
 * failed logins, and forwards call and channel events to a single registered SignalCallback. The
 * public login resets the attempt count and starts a timed login: a one-thread scheduled executor
 * marks the state logged-out after 10 seconds, and onLogout and onLoginFailed keep retrying until
 * that timeout has fired or been cancelled. Incoming invitations are posted to a background
 * HandlerThread with a 500 ms delay, so a peer that ends the invite inside that window removes the
 * pending message and no call screen opens. Login state, the timer, the account and the listener
 * are plain fields changed from SDK callbacks as well as from callers.
 */
package com.vellebex.watch.ui.video;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.vellebex.watch.base.App;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.common.util.LogUtil;

/**
 * Registered with the SDK in initAgora through callbackSet(this), so every ICallBack method below
 * runs on whatever thread the SDK uses for its events.
 */
public class SignalManager implements IAgoraAPI.ICallBack {

    /**
     * Used both to create the SDK instance and as the first argument of every login2 call.
     */
    private static final String AGORA_APP_ID = "YOUR_AGORA_APP_ID";

    /**
     * Created lazily by getInstance and cleared by destory, after which the next getInstance
     * builds a new object with its own HandlerThread.
     */
    private static SignalManager instance = null;

    /**
     * Only onLoginSuccess sets LOGGED_IN; LOGGING blocks the public login from starting a second
     * attempt, and LOGGED_OUT is set on failure, logout, an empty account or when the timeout task
     * runs.
     */
    private AgoraLoginState LOGIN_STATE = AgoraLoginState.LOGIN_STATE_LOGGED_OUT;

    private AgoraAPIOnlySignal signal;
    private String currentAccount;
    /**
     * Used only in the attempt log line: the public login resets it to 1 and each reLogin adds
     * one, so the third try logs as attempt 3.
     */
    private int loginCount = 1;

    /**
     * Runs on the "SignalManager" thread; message what 0 is the only one handled and carries a
     * delayed incoming invitation.
     */
    private Handler mHandler;
    /**
     * Login window in milliseconds; once it passes, timerFuture.isDone() is true and onLoginFailed
     * stops retrying.
     */
    private static final int LOGIN_TIME_PROTECTED = 10000;

    private ScheduledThreadPoolExecutor timerExecutor;
    /**
     * Besides the timeout itself, its isDone state decides in onLogout whether a fresh timed login
     * or a retry inside the current window is started.
     */
    private ScheduledFuture timerFuture;


    /**
     * flag is a MediaCode.SignalManager constant and args depend on it, e.g. LOGIN sends (true,
     * uid, fd) and PEER_JOIN sends (account, uid).
     */
    public interface SignalCallback {
        void onSignalEvent(int flag, Object... args);
    }

    private SignalCallback callback;

    public enum CallType {
        INCOMING_VIDEO_CALL,
        INCOMING_VOIP_CALL,
        OUTGOING_VIDEO_CALL,
        OUTGOING_VOIP_CALL
    }

    /**
     * Stays null until setCallType is called; the invitation handler fills in OUTGOING_VIDEO_CALL
     * if it is still null, and that value then persists for later invitations.
     */
    private CallType callType = null;

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    private SignalManager() {

        HandlerThread handlerThread = new HandlerThread("SignalManager");
        handlerThread.start();
        // The constructor runs before any setCallType call can reach this object, so this always
        // logs null.
        Log.d("VideoCallConfig","callType:"+(null!=callType?callType.ordinal():null));
        mHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        // Array order matches onInviteReceived: channel, account, uid (boxed
                        // Integer, unboxed here), extra.
                        Object[] invitationParams = (Object[]) msg.obj;
                        String channelName = (String) invitationParams[0];
                        String account = (String) invitationParams[1];
                        int uid = (int) invitationParams[2];
                        String extra = (String) invitationParams[3];

                        // When the app reports a call already in progress, the invitation is
                        // refused with the same four values it arrived with instead of opening a
                        // second screen.
                        if (!App.getInstance().isInVideoCall()) { //如果视频通话没有开启
                            Intent intent = new Intent();
                            intent.setClass(App.getInstance(), IncomingVideoCallActivity.class);
                            intent.putExtra("channel", channelName);
                            intent.putExtra("invitee", account);
                            intent.putExtra("vendor", "agora");
                            Log.d("VideoCallConfig","InHander callType:"+(null==callType?null:callType.ordinal()));
                            if(null==callType){
                                setCallType(CallType.OUTGOING_VIDEO_CALL);
                            }
                            // The type goes out twice, as its ordinal int and as the enum object
                            // itself, which is Serializable.
                            intent.putExtra("type", callType.ordinal());
                            intent.putExtra("callType",callType);
                            // Needed because the activity is started from the Application context,
                            // which has no task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Log.d("VideoCallConfig","BeforeStart callType:"+(null==callType?null:callType.ordinal()));
                            App.getInstance().startActivity(intent);
                        } else {
                            logger("收到视频邀请,正在通话中.");
                            signal.channelInviteRefuse(channelName, account, uid, extra);
                        }

                        break;
                }
            }
        };

        // Runs after mHandler is built so that onInviteReceived, which can arrive as soon as the
        // callback is set, always finds a handler.
        initAgora();
    }

    /**
     * Double-checked locking, so concurrent first calls still create only one instance and one
     * HandlerThread.
     */
    public static SignalManager getInstance() {
        if (instance == null) {
            synchronized (SignalManager.class) {
                if (instance == null) {
                    instance = new SignalManager();
                }
            }
        }
        return instance;
    }

    private void initAgora() {
        signal = AgoraAPIOnlySignal.getInstance(App.getInstance(), AGORA_APP_ID);
        signal.callbackSet(this);
    }

    public void setSignalListener(SignalCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads LOGIN_STATE without the lock held by the private login, so two threads arriving
     * together can both pass these checks.
     */
    public void login(String account) {
        if (LOGIN_STATE == AgoraLoginState.LOGIN_STATE_LOGGING) {
            logger("当前["+ account +"]正在登录，不需要重复操作");
            return;
        }

        if (LOGIN_STATE == AgoraLoginState.LOGIN_STATE_LOGGED_IN) {
            logger("["+ account +"]已登录，不需要重复操作");
            return;
        }

        logger("当前["+ account +"]准备登录");
        // 重置 login 次数
        loginCount = 1;
        currentAccount = account;
        login(true);
    }

    /**
     * Passes false so the retry reuses the existing timeout instead of extending the 10 second
     * window.
     */
    private void reLogin() {
        loginCount++;
        login(false);
    }

    /**
     * Synchronized so public logins and callback retries do not interleave while replacing the
     * executor and timer.
     */
    private synchronized void login(boolean createNewTimer) {
        // logout and destory null the account, so a retry triggered after them ends here and
        // leaves the state logged out.
        if (TextUtils.isEmpty(currentAccount)) {
            logger("帐号为空，登录失败");
            LOGIN_STATE = AgoraLoginState.LOGIN_STATE_LOGGED_OUT;
            return;
        }

        // onLoginSuccess shuts the executor down, so the next login after a success builds a new
        // one.
        if (timerExecutor == null || timerExecutor.isShutdown()) {
            timerExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                private AtomicInteger count = new AtomicInteger(0);
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("signal-login-timer-" + count.addAndGet(1));
                    return thread;
                }
            });

            // With both policies false, shutdownNow in onLoginSuccess leaves no pending timeout to
            // fire later.
            timerExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            timerExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        }

        // Only fresh logins get a new timer: any previous timeout is cancelled and queued tasks
        // are drained so just one timeout is pending.
        if (createNewTimer) {
            if (timerFuture != null && !timerFuture.isCancelled()) {
                timerFuture.cancel(true);
            }

            BlockingQueue<Runnable> queue = timerExecutor.getQueue();
            if (queue != null && !queue.isEmpty()) {
                Runnable runnable = queue.poll();
                while (runnable != null) {
                    timerExecutor.remove(runnable);
                    runnable = queue.poll();
                }
            }

            // The timeout only marks the state logged out; it does not stop the attempt already
            // handed to the SDK.
            timerFuture = timerExecutor.schedule(() -> {
                LogUtil.e("登录声网超时");
                LOGIN_STATE = AgoraLoginState.LOGIN_STATE_LOGGED_OUT;
            }, LOGIN_TIME_PROTECTED, TimeUnit.MILLISECONDS);
        }

        logger( "["+ currentAccount +"]开始第"+ loginCount + "次登录");
        LOGIN_STATE = AgoraLoginState.LOGIN_STATE_LOGGING;
        // The SDK reports the result later through onLoginSuccess or onLoginFailed, which move the
        // state on from LOGGING.
        signal.login2(AGORA_APP_ID, currentAccount, "_no_need_token", 0, null, 10, 5);
    }

    /**
     * Asks the SDK rather than LOGIN_STATE, so it can differ from the internal state, for example
     * right after the timeout fires.
     */
    public boolean isLoggedIn() {
        return signal.isOnline() == 1;
    }

    public void joinChannelAsCreator(String channelName) {
        signal.channelJoin(channelName);
    }

    /**
     * Issues the same channelJoin as joinChannelAsCreator; the role makes no difference to the SDK
     * call.
     */
    public void joinChannelAsInvitee(String channelName) {
        signal.channelJoin(channelName);
    }

    public void inviteUser(String channelName, String account) {
        signal.channelInviteUser(channelName, account, 0);
    }

    /**
     * Leaves the channel and ends the invitation to account, then drops the listener, so later
     * events such as onChannelLeaved are not forwarded until a new one is set.
     */
    public void leaveChannel(String channelName, String account) {
        signal.channelLeave(channelName);
        signal.channelInviteEnd(channelName, account, 0);
        logger("离开信令频道[" + channelName + "]，结束对[" + account + "]的呼叫");
        callback = null;
    }

    @Override
    public void onLog(String txt) {
    }

    @Override
    public void onInvokeRet(String callID, String err, String resp) {
        logger("RPC 远程过程调用成功回调：callID = " + callID + ", err = " + err + ", resp = " + resp);
    }

    @Override
    public void onMsg(String from, String t, String msg) {
        logger("onMsg：from = " + from + ", t = " + t + ", msg = " + msg);
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        logger("收到用户消息回调：account = " + account + ", uid = " + uid + ", msg = " + msg);
    }

    @Override
    public void onUserAttrResult(String account, String name, String value) {
        logger("已获取用户属性查询结果回调：account = " + account + ", name = " + name + ", value = " + value);
    }

    @Override
    public void onUserAttrAllResult(String account, String value) {
        logger("已获取所有用户属性查询结果回调：account = " + account + ", value = " + value);
    }

    @Override
    public void onChannelQueryUserNumResult(String channelName, int error, int num) {
        logger("返回查询的用户数量回调：channelID = " + channelName + ", ecode = " + error + ", num = " + num);
    }

    @Override
    public void onChannelQueryUserIsIn(String channelName, String account, int isIn) {
        logger("查询用户是否在频道内回调：channelID = " + channelName + ", account = " + account + ", isIn = " + isIn);
    }

    @Override
    public void onChannelAttrUpdated(String channelName, String name, String value, String type) {
        logger("频道属性发生变化回调：channelID = " + channelName + ", name = " + name + ", value = " + value + ", type = " + type);
    }

    @Override
    public void onError(String name, int ecode, String desc) {
        logger("错误报告回调:s=" + name + ", ecode=" + ecode + ", reason=" + desc);
    }

    @Override
    public void onQueryUserStatusResult(String name, String status) {
        logger("用户状态查询回调:name=" +name+ ", status=" + status);
    }

    @Override
    public void onDbg(String title, byte[] data) {
        logger("onDbg, s=" +title);
    }

    @Override
    public void onBCCall_result(String callID, String s1, String s2) {
        logger("onBCCall_result, s=" +callID+"，s1="+s1+",s2="+s2);
    }

    @Override
    public void onReconnecting(int nretry) {
        logger("onReconnected, nretry = " + nretry);
    }

    @Override
    public void onReconnected(int fd) {
        logger("onReconnected, fd = " + fd);
    }

    @Override
    public void onLoginSuccess(int uid, int fd) {
        LOGIN_STATE = AgoraLoginState.LOGIN_STATE_LOGGED_IN;
        logger("登陆成功：uid = " + uid + ", fd = " + fd);
        // Cancels the pending timeout so it cannot reset the state to logged out after this
        // success.
        if (timerFuture != null && !timerFuture.isDone()) {
            logger("取消定时任务");
            timerFuture.cancel(true);
        }

        // shutdownNow also discards any queued timer tasks; login recreates the executor when
        // needed.
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            logger("取消定时器");
            timerExecutor.shutdownNow();
        }

        if (callback != null)  callback.onSignalEvent(MediaCode.SignalManager.LOGIN, true, uid, fd);
    }

    @Override
    public void onLogout(int ecode) {
        LOGIN_STATE = AgoraLoginState.LOGIN_STATE_LOGGED_OUT;
        logger("失去和服务器的连接：ecode = " + ecode);

        // After a success the timeout was cancelled, so isDone is true and a fresh timed login
        // starts; if the timeout is still pending, or none exists yet, the attempt is retried
        // within the current window.
        if (timerFuture != null && timerFuture.isDone()) {
            login(true);
        } else {
            reLogin();
        }
    }

    @Override
    public void onLoginFailed(int ecode) {
        LOGIN_STATE = AgoraLoginState.LOGIN_STATE_LOGGED_OUT;
        logger("登录失败：ecode = " + ecode);
        // Retries only while the timeout is still pending or no timer exists; once it has fired or
        // been cancelled, a failure leaves the state logged out.
        if (timerFuture == null || !timerFuture.isDone()) {
            reLogin();
        }
    }

    @Override
    public void onChannelJoined(String channelName) {
        logger("加入频道成功：房间号 = " + channelName);
        if (callback != null) { callback.onSignalEvent(MediaCode.SignalManager.JOIN_CHANNEL, true, channelName, 0);}
    }

    @Override
    public void onChannelJoinFailed(String channelName, int ecode) {
        logger("加入channel失败：channelID = " + channelName + ", ecode = " + ecode);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.JOIN_CHANNEL, false, channelName, ecode);}
    }

    @Override
    public void onChannelLeaved(String channelName, int ecode) {
        logger("离开信令频道回调：channelID = " + channelName + ", ecode = " + ecode);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.CHANNEL_LEAVE, channelName, ecode);}
    }

    @Override
    public void onChannelUserJoined(String account, int uid) {
        logger("信令频道内有用户加入：account = " + account + ", uid = " + uid);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.PEER_JOIN, account, uid);}
    }

    @Override
    public void onChannelUserLeaved(String account, int uid) {
        logger("信令频道内有用户离开：account = " + account + ", uid = " + uid);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.PEER_LEAVE, account, uid);}
    }

    @Override
    public void onChannelUserList(String[] accounts, int[] uids) {
        logger("获取信令频道内用户列表回调");
        // Pairs accounts[i] with uids[i], so both arrays are expected to have the same length.
        for (int i = 0; i < accounts.length; i++) {
            logger(accounts[i] + "：" + uids[i]);
        }
    }

    @Override
    public void onInviteReceivedByPeer(String channelName, String account, int uid) {
        logger("远端已收到呼叫回调：Invitation received by " + account + "：" + uid);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.PEER_RECEIVED, channelName, account, uid);}
    }

    @Override
    public void onInviteAcceptedByPeer(String channelName, String account, int uid, String extra) {
        logger("远端已接受呼叫回调：channelID = " + channelName + ", account = " + account + ", uid = " + uid);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.PEER_ACCEPT, channelName, account, uid);}
    }

    @Override
    public void onInviteRefusedByPeer(String channelName, String account, int uid, String extra) {
        logger("远端已拒绝呼叫回调：channelID = " + channelName + ", account = " + account + ", uid = " + uid);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.PEER_REJECT, channelName, account, uid);}
    }

    @Override
    public void onInviteEndByPeer(String channelName, String account, int uid, String extra) {
        logger("对方已结束呼叫回调：channelID = " + channelName + ", account = " + account + ", uid = " + uid);
        // If the invitation is still waiting out its 500 ms delay, it is dropped silently and no
        // screen opens; otherwise the listener is told the invite ended.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        } else {
            if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.INVITE_END, channelName, account, uid);}
        }
    }

    @Override
    public void onInviteEndByMyself(String channelName, String account, int uid) {
        logger("本地已结束呼叫回调：channelID = " + channelName + ", account = " + account + ", uid = " + uid);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.INVITE_END, channelName, account, uid);}
    }

    @Override
    public void onInviteReceived(String channelName, String account, int uid, String extra) {
        logger("收到邀请：channelID = " + channelName + ", account = " + account + ", uid = " + uid+ ", extra="+extra);
        Object[] params = new Object[]{channelName, account, uid,extra};
        Message message = mHandler.obtainMessage(0);
        message.obj = params;
        // The 500 ms delay is the window in which onInviteEndByPeer can still cancel the
        // invitation before any activity starts.
        mHandler.sendMessageDelayed(message, 500);

    }

    @Override
    public void onInviteMsg(String channelName, String account, int uid, String s3, String s4, String s5) {
        logger("本地已收到消息回调：channelID = " + channelName + ", account = " + account + ", uid = " + uid + ", s3 = " + s4 + ", s4 = " + s5);
    }

    @Override
    public void onInviteFailed(String channelName, String account, int uid, int ecode, String extra) {
        logger("呼叫失败回调：channelID = " + channelName + ", account = " + account + ", uid = " + uid + ", ecode = " + ecode);
        if (callback != null) {callback.onSignalEvent(MediaCode.SignalManager.INVITE_FAIL, channelName, account, uid, ecode);}
    }

    @Override
    public void onMessageSendProgress(String messageID, String s1, String s2, String s3) {
        logger("onMessageSendProgress：messageID = " + messageID + ", s1 = " + s1 + ", s2 = " + s2 + ", s3 = " + s3);
    }

    @Override
    public void onMessageSendError(String messageID, int ecode) {
        logger("消息发送失败回调：messageID = " + messageID + ", ecode = " + ecode);
    }

    @Override
    public void onMessageSendSuccess(String messageID) {
        logger("消息已发送成功回调：messageID = " + messageID);
    }

    @Override
    public void onMessageAppReceived(String msg) {
        logger("内测接口：msg = " + msg);
    }

    @Override
    public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        logger("收到信令频道消息回调：channelID = " + channelID + ", account = " + account + ", uid = " + uid + ", msg = " + msg);
    }

    public AgoraAPIOnlySignal getSignal() {
        // Recreates the SDK instance and callback registration when the field is null.
        if (signal == null) initAgora();
        return signal;
    }

    /**
     * Destroys the SDK and clears the account and singleton, so the next getInstance builds a new
     * manager while this object can no longer retry.
     */
    public void destory() {
        signal.destroy();
        currentAccount = null;
        instance = null;
    }

    /**
     * The account is cleared before calling the SDK, so the retry started by onLogout hits the
     * empty-account check and stays logged out.
     */
    public void logout() {
        currentAccount = null;
        signal.logout();
    }

    /**
     * The body is empty, so every message built at the call sites is discarded.
     */
    private void logger(String msg) {
    }


    private enum AgoraLoginState {
        LOGIN_STATE_LOGGED_OUT,
        LOGIN_STATE_LOGGING,
        LOGIN_STATE_LOGGED_IN
    }
}
