/*
 * Singleton wrapper around the Juphoon video-call SDK. initialize creates the client, media
 * device, call and push objects, with this instance as their callback target; login and logout
 * then drive the client. Each SDK callback logs what happened and may write a login log for the
 * current user. It then forwards a JCallEventType code to whichever of four listener slots is set.
 * The active call is tracked through JCCallUtils and the App in-call flag: onCallItemAdd sets it,
 * onCallItemRemove resets it, and unInitialize destroys the SDK objects and clears it.
 */
package com.vellebex.watch.ui.video.juphoon;

import android.content.Context;
import android.util.Log;

import com.juphoon.cloud.JCAccount;
import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallCallback;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCClient;
import com.juphoon.cloud.JCClientCallback;
import com.juphoon.cloud.JCGroup;
import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.JCMediaDevice;
import com.juphoon.cloud.JCMediaDeviceCallback;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.juphoon.cloud.JCMessageChannel;
import com.juphoon.cloud.JCPush;
import com.juphoon.cloud.JCStorage;
import com.justalk.cloud.zmf.ZmfVideo;
import com.vellebex.utils.VellebexLogUtil;
import com.vellebex.watch.base.App;

/**
 * Implements the client, call and media-device callback interfaces, so the SDK objects created in
 * initialize all report back to this one instance.
 */
public class JCManager implements JCClientCallback, JCCallCallback, JCMediaDeviceCallback {
    public static final String TAG = "JCManagerControl";
    /**
     * Public SDK handles shared with the rest of the app; initialize creates only client,
     * mediaDevice, call and push, and unInitialize nulls them all.
     */
    public JCClient client;
    public JCCall call;
    public JCStorage storage;
    public JCPush push;
    public JCAccount account;
    public JCGroup group;
    public JCMessageChannel messageChannel;
    public JCMediaChannel mediaChannel;
    public JCMediaDevice mediaDevice;
    /**
     * Fallback used by login for a null ip; ip only goes into log text, so a null ip prints as
     * "null".
     */
    public static final String ASR_ADDRESS=null;
    private Context mContext;
    /**
     * Each slot holds at most one listener: a setter replaces the previous one, and every callback
     * checks for null before forwarding.
     */
    private JuPhoonCallListener mCallCallBack;
    private JuPhoonNetListener mNetCallBack;
    private JuphoonSignalListener mSignalCallBack;
    private JuphoonMediaListener mMediaCallBack;

    /**
     * 单例
     */
    public static JCManager getInstance() {
        // The JVM creates INSTANCE once, when JCManagerHolder is first loaded, which happens on
        // the first getInstance call.
        return JCManager.JCManagerHolder.INSTANCE;
    }

    private static final class JCManagerHolder {
        private static final JCManager INSTANCE=new JCManager();
    }
    /**
     * 信令回调
     *
     * @param callBack
     */
    public void setJuphoonSignalCallBack(JuphoonSignalListener callBack) {
        this.mSignalCallBack = callBack;
    }
    /**
     * 媒体回调
     *
     * @param callBack
     */
    public void setJuphoonMediaCallBack(JuphoonMediaListener callBack) {
        this.mMediaCallBack = callBack;
    }
    /**
     * 视频通话回调
     */
    public void setJuphoonCallListener(JuPhoonCallListener listener) {
        this.mCallCallBack = listener;
    }

    /**
     * 网络回调
     */
    public void setJuphoonNetListener(JuPhoonNetListener listener) {
        this.mNetCallBack = listener;
    }

    /**
     * 移除所有事件
     */
    public void removeCallBack() {
        // Clears all four slots at once, so no events reach any listener until a setter is called
        // again.
        this.mNetCallBack=null;
        this.mCallCallBack=null;
        this.mMediaCallBack=null;
        this.mSignalCallBack=null;
    }
    /**
     * 移除信令事件
     */
    public void removeSignalCallBack() {
        this.mSignalCallBack=null;
    }
    /**
     * 移除网络事件
     */
    public void removeNetCallBack() {
        this.mNetCallBack=null;
    }
    /**
     * 移除视频通话事件
     */
    public void removeCallCallBack() {
        this.mCallCallBack=null;
    }
    /**
     * 移除媒体事件
     */
    public void removeMediaCallBack() {
        this.mMediaCallBack=null;
    }
    /**
     * 初始化
     *
     * @param context
     */
    public boolean initialize(Context context, String appkey) {
        // ret becomes true right after the four create calls, so a normal return is always true;
        // if a create call throws, the exception propagates instead.
        boolean ret = false;
            mContext=context;
            // Order matters: the media device is built on the client, and the call needs both the
            // client and the media device.
            client = JCClient.create(mContext,appkey, this, null);
            mediaDevice = JCMediaDevice.create(client,this);
            call = JCCall.create(client, mediaDevice, this);
            push = JCPush.create(client);
            ret = true;

            // Fixes video angle and the screen, capture and render rotations at 0, and turns the
            // speaker on both as the default and immediately.
            mediaDevice.setVideoAngle(0);
            mediaDevice.defaultSpeakerOn = true;
            ZmfVideo.screenOrientation(0);
            ZmfVideo.captureListenRotation(0, 0);
            ZmfVideo.renderListenRotation(0, 0);
            mediaDevice.enableSpeaker(true);
            Log.d(TAG, "initialize()====>菊风初始化完成。。。");
            // The login log is written only when a user is set, because it is keyed by that user's
            // mobile number.
            if (App.getInstance().getUser_2()!=null){
                saveLoginLog("initialize()====>菊风初始化完成。。。", App.getInstance().getUser_2().getMobile());
            }
        return ret;
    }

    /**
     * 结束视频通话、释放Audio、视频设备
     */
    public void unInitialize() {

        // Guarded on client, so a second call without a new initialize only logs.
        if (client != null) {

            // Destroys the SDK objects through their static destroy methods, then clears the
            // active call so a later onCallItemAdd can take a new one.
            JCPush.destroy();
            JCStorage.destroy();
            JCMessageChannel.destroy();
            JCCall.destroy();
            JCMediaChannel.destroy();
            JCMediaDevice.destroy();
            JCClient.destroy();
            JCAccount.destroy();
            JCCallUtils.setActiveCall(null);

            push = null;
            storage = null;
            messageChannel = null;
            call = null;
            mediaChannel = null;
            mediaDevice = null;
            client = null;
            account = null;
        }
        Log.d(TAG, "uninitialize()======>解除引用菊风sdk");
    }

    /**
     * 登录菊风平台
     */
    public void login(final String userName, String password,String ip,JCClient.LoginParam param) {
        // Requires initialize to have run first, since client.getState() is read below without a
        // null check.
        if (ip==null)
            ip=JCManager.ASR_ADDRESS;
        // 3：已登录
        if (getInstance().client.getState() != JCClient.STATE_LOGINED) {
            // Skipped when the client is already logged in; the outcome arrives later through
            // onLogin, not as a return value.
            getInstance().client.login(userName, password, param);
            Log.d(TAG, "====>菊风SDK开始登录：账号："+userName+",ip:"+ip+","+(App.getInstance().getUser_2()!=null ? App.getInstance().getUser_2().getMobile() : null));
            if (App.getInstance().getUser_2()!=null){
                saveLoginLog("====>菊风SDK开始登录：账号："+userName+",ip:"+ip, App.getInstance().getUser_2().getMobile());
            }
        }
    }

    /**
     * 退出登录菊风平台
     */
    public void logout() {
        if (getInstance().client != null) {
            // The fields stay set, so login can be called again without another initialize; the
            // result arrives through onLogout.
            getInstance().client.logout();
            if (App.getInstance().getUser_2()!=null){
                saveLoginLog("退出登录：账号："+client.getUserId()+",ip:"+client.getServerAddress(), App.getInstance().getUser_2().getMobile());
            }
        }
    }

    /**
     * Recreates the media device from the current client if it was nulled, for example by
     * setMediaDevice(null).
     */
    public JCMediaDevice getMediaDevice() {
        if (mediaDevice == null) {
            mediaDevice = JCMediaDevice.create(client, this);
        }
        return mediaDevice;
    }

    public void setMediaDevice(JCMediaDevice mediaDevice) {
        this.mediaDevice = mediaDevice;
    }

    public static void saveLoginLog(String logInfo,String username){
        VellebexLogUtil.getInstance().writeVideoLoginLog(logInfo,username);
    }
    public static void saveVideoStatusLog(String message,String from,String to){
        // Writes the video log only while the client is not in STATE_LOGINED; client is read
        // without a null check, so initialize must have run.
        if (getInstance().client.getState() != JCClient.STATE_LOGINED) {
            VellebexLogUtil.getInstance().writeVideoLog(message, from,to);
        }
    }

    @Override
    public void onLogin(boolean success, int i) {
        // i is logged as the failure reason and forwarded unchanged below.
        if (success) {
            Log.d(TAG, client.getUserId()+"onLogin()======>已登录"+client.getServerAddress()+",appkey:"+ client.getAppkey());
            if (App.getInstance().getUser_2()!=null){
                saveLoginLog("菊风SDK登录成功：账号："+client.getUserId()+",ip:"+client.getServerAddress(), App.getInstance().getUser_2().getMobile());
            }
        } else{
            Log.d(TAG, "onLogin()====="+">"+ client.getUserId()+",getServerAddress:"+client.getServerAddress()+"登录失败=============>原因"+i+", appkey:"+client.getAppkey());
            if (App.getInstance().getUser_2()!=null){
                saveLoginLog("菊风SDK登录失败：账号："+client.getUserId()+",ip:"+client.getServerAddress()+",reason:"+i, App.getInstance().getUser_2().getMobile());
            }
        }
        // Forwarded for both success and failure, so the signal listener must check success
        // itself.
        if (mSignalCallBack!=null){
            mSignalCallBack.onLogin(success,i);
        }
    }

    @Override
    public void onLogout(int i) {
        if (client!=null){
            Log.d(TAG, "onLogout()=====>"+ client.getUserId()+"已登出  reason:"+i);
        }
        // Like the log line above, this uses client only when it is non-null.
        if (client!=null && App.getInstance().getUser_2()!=null){
            saveLoginLog("菊风SDK退出登录成功"+ client.getUserId()+"已登出  reason:"+i, App.getInstance().getUser_2().getMobile());
        }
        // The logout reason is forwarded even when client is already null.
        if (mSignalCallBack!=null){
            mSignalCallBack.onLogOut(i);
        }
    }

    @Override
    public void onClientStateChange(int oldState, int newState) {
        if (mSignalCallBack != null) {
            mSignalCallBack.onClientStateChange(oldState, newState);
        }
    }

    /**
     * Key-frame requests are accepted and ignored.
     */
    @Override
    public void onNeedKeyFrame() {
    }

    @Override
    public void onCallItemAdd(JCCallItem callItem) {
        // A call that comes while another is active does not replace it.
        if (JCCallUtils.getActiveCall() == null) {
            JCCallUtils.setActiveCall(callItem);
        }
        Log.d(TAG, " onCallItemAdd()======> 接到通话来电 通话方向：" + callItem.getDirection() + (callItem.getDirection() == 1 ? "呼出" : "呼入") + "====>通话对象:" + callItem.getUserId() + "JCCallItem  state:" + callItem.getState() + "JCCallItem  reason:" + callItem.getReason());
        // Only two pairs raise an event: direction 1 (labelled outgoing by the log) with state 0
        // gives CALL_OUT_WAIT, and direction 0 with state 1 gives CALL_IN_RINGING; any other pair
        // is only logged.
        if (callItem.getDirection() == 1 && callItem.getState() == 0) {
            //呼出
            if (mCallCallBack!=null){
                mCallCallBack.OnBeforeCallIng(JCallEventType.CALL_OUT_WAIT,callItem);
            }
            Log.d(TAG, "onCallItemAdd()======>" + client.getUserId() + "视频已拨出");
        } else if (callItem.getDirection() == 0 && callItem.getState() == 1) {
            //呼入
            if (!App.getInstance().isInVideoCall()){
                if (mCallCallBack!=null){
                    mCallCallBack.OnBeforeCallIng(JCallEventType.CALL_IN_RINGING,callItem);
                }
            }
            Log.d(TAG, "onCallItemAdd()======>" + client.getUserId() + "接收到视频邀请");
        }
    }

    @Override
    public void onCallItemUpdate(JCCallItem callItem, JCCallItem.ChangeParam changeParam) {
        Log.d(TAG, "onCallItemUpdate()======>dIR:"+callItem.getDirection()+"   "+client.getUserId()+ "用户通话状态发生改变"+callItem.getUserId()+ "JuPhoonState：" + callItem.getState());
        // At most one branch fires, tested in order. Because the -3 receive status is checked
        // before the incoming and state 3 branches, a call in state 3 with status -3 reports
        // PEER_NET_DISCONNED and no CALL_TALK_ING.
        if (callItem.getDirection() == 1 && callItem.getState() == 1) {
            //外拨进行状态
            if (mCallCallBack!=null){
                mCallCallBack.OnPeerCallIng(JCallEventType.CALL_OUT,callItem);
            }
        }else if (callItem.getVideoNetReceiveStatus()==-3){
            //如果网络状态挂断
            if (mNetCallBack!=null){
                // The branch is chosen by the receive status, but the status argument passed on is
                // the send status.
                mNetCallBack.OnPeerNetChange(JCallEventType.PEER_NET_DISCONNED,callItem,callItem.getVideoNetSendStatus());
            }
            Log.d(TAG, client.getUserId()+"网络状态不行挂断");
        }else if (callItem.getDirection() == 0 && callItem.getState() == 1) {
            //接收到的呼入状态
            if (mCallCallBack!=null){
                mCallCallBack.OnPeerCallIng(JCallEventType.CALL_IN,callItem);
            }
        } else if (callItem.getState() == 3) {
            //已经进入通话状态
            if (callItem.getDirection() == 0) {
                //对方拨入的呼叫
                if (mCallCallBack!=null){
                    mCallCallBack.OnCallInLocalAnswer(JCallEventType.CALL_TALK_ING,callItem);
                }
            }else if (callItem.getDirection() == 1) {
                //我方拨出的电话
                if (mCallCallBack!=null){
                    mCallCallBack.OnCallOutRemoteAnswer(JCallEventType.CALL_TALK_ING,callItem);
                }
            }
            // Network-change events are sent only inside the state 3 branch, and only when the SDK
            // marks netStatus as changed.
            if (changeParam.netStatus){
                if (mNetCallBack!=null){
                    mNetCallBack.OnPeerNetChange(JCallEventType.PEER_NET_STATUS_CHANGE,callItem,callItem.getVideoNetSendStatus());
                }
            }
            Log.d(TAG, "onCallItemUpdate()======>" + client.getUserId() + "接听" + callItem.getUserId());
        }
    }

    @Override
    public void onCallItemRemove(JCCallItem callItem, int i, String s1) {
        // Removing another call than the active one leaves the active call and the in-call flag.
        if (callItem != JCCallUtils.getActiveCall()) {
            return;
        }
        // Cleared before the events are dispatched, so a listener that starts a new call from
        // OnCallFinish sees no stale active call.
        JCCallUtils.setActiveCall(null);
        Log.d(TAG, "onCallItemRemove()======>通话已移除 通话方向：" + callItem.getDirection() + (callItem.getDirection() == 1 ? "呼出" : "呼入") + "====>通话对象:" + callItem.getUserId() + "JCCallItem  state:" + callItem.getState() + "JCCallItem  reason:" + callItem.getReason());
        Log.d(TAG, "item:"+callItem.getState()+" "+i);

        // For these end states, the reason code i picks the event: 0 gives no-answer, 10 or 11
        // gives offline or not found, and 8 or 9 gives busy, but only for direction 1. Any other i
        // forwards nothing. Example: direction 1, state 6, i=9 gives CALL_NO_ANSWER_BUSY_FINISH,
        // while direction 0, state 5, i=9 gives no event.
        if ((callItem.getDirection() == 1 && callItem.getState() == 6)
                ||(callItem.getDirection() == 0 && callItem.getState() == 5)
                ||(callItem.getDirection() == 0 && callItem.getState() == 7)){
            //被叫不接,不在线或不存在
            if (i==0){
                Log.d(TAG, "onCallItemRemove()======>" + client.getUserId() + "未接听，视频结束");
                if (mCallCallBack!=null){
                    // Listeners receive callItem.getReason() as err_code, not the i that chose the
                    // branch.
                    mCallCallBack.OnCallFinish(JCallEventType.CALL_NO_ANSWER_FINISH,callItem.getReason(),callItem);
                }
            }else if (i==10||i==11){
                Log.d(TAG, "onCallItemRemove()======>" + callItem.getUserId() + "不在线或者用户不存在");
                if (mCallCallBack!=null){
                    mCallCallBack.OnCallFinish(JCallEventType.CALL_NO_ANSWER_OFFLINE_OR_NO_FOUND_FINISH,callItem.getReason(),callItem);
                }
            }else if (callItem.getDirection() == 1&&(i==9||i==8)){
                //被呼叫占线
                Log.d(TAG, "onCallItemRemove()======>" + callItem.getUserId() + "用户占线");
                if (mCallCallBack!=null){
                    mCallCallBack.OnCallFinish(JCallEventType.CALL_NO_ANSWER_BUSY_FINISH,callItem.getReason(),callItem);
                }
            }

        } else if (callItem.getDirection() == 1 && callItem.getState() == 4
                || (callItem.getDirection() == 0 && callItem.getState() == 4)) {
            //接听后挂断
            if (mCallCallBack!=null){
                // State 4 in either direction ends an answered call.
                mCallCallBack.OnCallFinish(JCallEventType.CALL_ANSWERING_FINISH,callItem.getReason(),callItem);
            }
        } else if ((callItem.getDirection() == 0 && callItem.getState() == 100)
                || (callItem.getDirection() == 1 && callItem.getState() == 100)) {
            // State 100 in either direction is reported as an unknown finish.
            if (mCallCallBack!=null){
                //未知情况
                mCallCallBack.OnCallFinish(JCallEventType.CALL_ANSWERING_UNKNOW_FINISH,callItem.getReason(),callItem);
            }
        }
        // Runs even when no branch above matched, so the in-call flag is reset when the active
        // call is removed and a later invitation can ring.
        App.getInstance().setInVideoCall(false);
    }

    @Override
    public void onMissedCallItem(JCCallItem callItem) {

    }

    @Override
    public void onCameraUpdate() {
        Log.d(TAG, "onCameraUpdate 摄像头更新");
        if (mMediaCallBack!=null){
            mMediaCallBack.onCameraUpdate();
        }
    }

    @Override
    public void onRenderReceived(JCMediaDeviceVideoCanvas canvas) {
        // The canvas is not passed on here, unlike onRenderStart.
        Log.d(TAG, "onRenderReceived()======>接收到视频画面");
        if (mMediaCallBack!=null){
            mMediaCallBack.onRenderReceived();
        }
    }

    @Override
    public void onRenderStart(JCMediaDeviceVideoCanvas canvas) {
        Log.d(TAG, "onRenderStart()======>开始渲染");
        if (mMediaCallBack != null) {
            mMediaCallBack.onRenderStart(canvas);
        }
    }
    /**
     * Video errors, DTMF and the message callbacks below are received and ignored.
     */
    @Override
    public void onVideoError(JCMediaDeviceVideoCanvas canvas) {

    }
    @Override
    public void onDtmfReceived(JCCallItem callItem, int i) {

    }

    @Override
    public void onAudioOutputTypeChange(int status) {
        Log.d(TAG, "音频输出发生改变");
        if (mMediaCallBack!=null){
            // The output type code is forwarded unchanged.
            mMediaCallBack.onAudioOutputTypeChange(status);
        }
    }
    @Override
    public void onMessageReceive(String to, String s1, JCCallItem jcCallItem) {

    }
    @Override
    public void onOnlineMessageReceive(String s, String s1) {

    }
    @Override
    public void onOnlineMessageSendResult(int i, boolean b) {

    }

}
