/*
 * Places an outgoing video or voice call from the app to the current holder's watch. The "vendor"
 * intent extra picks one of two media stacks: Agora (signalling manager plus RTC engine) or
 * Juphoon. onCreate builds the call ticket, logs in if needed and notifies the server over HTTP. A
 * successful SEND_VIDEO_REQUEST or INVITE_JOIN_VOICECHANNLE result in onApiResult then either
 * joins the Agora signalling channel or places the Juphoon call. SDK callbacks become messages for
 * MessageHandler, which runs retries, rendering, the countdown and hangup on the UI thread. A
 * 60-second dial timeout and a 180-second talk countdown both lead to hangup or exitVideo, which
 * release the call and finish the activity; onDestroy then detaches the SDK listeners.
 */
package com.vellebex.watch.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.VellebexLogUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.video.juphoon.JCCallUtils;
import com.vellebex.watch.ui.video.juphoon.JCManager;
import com.vellebex.watch.ui.video.juphoon.JuPhoonCallListener;
import com.vellebex.watch.ui.video.juphoon.JuPhoonNetListener;
import com.vellebex.watch.ui.video.juphoon.JuphoonSignalListener;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.orhanobut.hawk.Hawk;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Receives callbacks from six listener interfaces: the Agora media and signalling managers, the
 * phone-state receiver, and the Juphoon signal, network and call listeners.
 */
public class OutgoingVideoCallActivity extends BaseActivity
        implements MediaManager.MediaCallback , SignalManager.SignalCallback, PhoneStateReceiver.PhoneStateListener,JuphoonSignalListener,JuPhoonNetListener,JuPhoonCallListener{

    private static String TAG = OutgoingVideoCallActivity.class.getSimpleName();

    /**
     * Taken from the MediaManager singleton in onCreate and set only on the Agora path; the
     * Juphoon path drives media through JCManager instead.
     */
    private RtcEngine rtcEngine;
    private MediaManager rtcEngineManager;

    private SignalManager signalManager;

    /**
     * Created in onCreate and set to null in onDestroy, which is why onMediaEvent and
     * onSignalEvent check it before posting.
     */
    private Handler mHandler;

    /**
     * Message codes handled by MessageHandler; the ones prefixed MSG_JP_ are posted only by the
     * Juphoon call callbacks.
     */
    private static final short MSG_INVITE = 1;
    private static final short MSG_INVITE_END = 2;
    private static final short MSG_JOIN_SIGNAL = 3;
    private static final short MSG_JOIN_MEDIA = 4;
    private static final short MSG_CALL_TIMEOUT = 5;
    private static final short MSG_ANSWER = 6;
    private static final short MSG_TIMING = 7;
    private static final short MSG_RENDERERVIEW = 8;
    private static final short MSG_HANGUP = 9;
    private static final short MSG_JP_PEER_NETWORK = 10;
    private static final short MSG_JP_PEER_ANSWER = 11;
    private static final short MSG_JP_FINISH = 12;

    /**
     * Agora renderer views; localView starts full-screen in remoteLayout and is moved into
     * localLayout by MSG_RENDERERVIEW, while remoteView is created there for the peer's stream.
     */
    private SurfaceView localView,remoteView;
    /**
     * Wall-clock start of the talk countdown, set once by setupTime and sent together with the end
     * time by uploadVideoCallTime.
     */
    private long sTimeStamp = 0;

    @ViewInject(R.id.local_view)
    RelativeLayout localLayout;
    @ViewInject(R.id.remote_view)
    RelativeLayout remoteLayout;
    @ViewInject(R.id.video_user_name)
    TextView tvNickname;
    @ViewInject(R.id.watch_image)
    ImageView ivAvatar;
    @ViewInject(R.id.video_time)
    TextView tvDuration;
    @ViewInject(R.id.log_text)
    TextView tvLogText;
    @ViewInject(R.id.voice_mute)
    ImageView ivVoiceMute;
    @ViewInject(R.id.voice_speaker)
    ImageView ivVoiceSpeaker;
    /**
     * Single-thread scheduler for the one-second countdown; null means no countdown runs, and both
     * exitVideo and onDestroy shut it down and reset it.
     */
    private ScheduledThreadPoolExecutor timing;

    private long holderId;
    /**
     * Ticket of this call in the form "<imei>-<epoch seconds>"; every signalling and media event
     * is matched against it by isSameChannel, and the cancel broadcast must carry it as well.
     */
    private String channel;
    /**
     * Remote account to call: the holder's IMEI, with an "imei-" prefix on the Juphoon path.
     */
    private String peer;
    private String account;

    /**
     * Becomes true once the call connects, in answer() or dealCallingUI; hangup uses it to choose
     * between uploading the call time and leaving at once, and MSG_JP_PEER_ANSWER ignores later
     * talk events once it is set.
     */
    private boolean isAnswer = false;
    /**
     * Set by the PEER_RECEIVED signal event; once true, MSG_INVITE stops re-sending the
     * invitation.
     */
    private boolean isReceived = false;


    /**
     * Decides whether setLogText also writes to tvLogText; onCreate switches it off and hides the
     * view.
     */
    private boolean isLogOn = false;

    // 0 = video call, 1 = voice call
    private int mConversationType = 0;

    /**
     * Overwritten in onCreate by the "vendor" intent extra; every branch compares it with "agora"
     * or "juphoon", so any other value skips both SDK paths.
     */
    private String mVendor = "agora";//声网和菊风
    @ViewInject(R.id.net_text)
    TextView tvNet;
    @ViewInject(R.id.rl_video_root)
    RelativeLayout rlVideoRoot;
    /**
     * Juphoon canvases for the local camera and the remote stream; removeCanvas stops both and
     * resets them to null.
     */
    private JCMediaDeviceVideoCanvas mLocalCanvas, mRemoteCanvas;

    /**
     * Step of the dialing animation, cycling 0 to 3; only dialAnimRunnable reads and advances it.
     */
    private int index = 0;
    /**
     * Appends zero to three dots to the dialing text and re-posts itself every 500 ms, so the dots
     * grow and restart. It keeps running until answer(), dealCallingUI or onDestroy removes it
     * from mHandler.
     */
    private Runnable dialAnimRunnable = new Runnable() {
        @Override
        public void run() {
            String dot = getResources().getString(R.string.callDialing);
            switch (index) {
                case 0:
                    break;
                case 1:
                    dot = dot + ".";
                    break;
                case 2:
                    dot = dot + "..";
                    break;
                case 3:
                    dot = dot + "...";
                    break;
                default:
                    break;
            }
            tvDuration.setText(dot);
            index++;
            if (index > 3) {
                index = 0;
            }
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * joinMediaCount and joinSignalCount start at 1 for the first attempt and grow with each retry
     * message; retries run while they are below 5, so each join is tried at most five times.
     * sendCount is raised before every invite, so the first invite already makes it 2.
     */
    private int joinMediaCount = 1, joinSignalCount = 1, sendCount = 1;

    /**
     * Set whenever a Juphoon canvas is added or removed; dealCallingUI then moves the local
     * preview into localLayout once both canvases exist.
     */
    private boolean change;
    /**
     * Set whenever this side terminates the Juphoon call, so the OnCallFinish that follows is not
     * reported by dealFinish as a remote hangup.
     */
    private boolean isHandUpByMe = false;
    /**
     * The Juphoon camera view that startPreview puts full-screen in remoteLayout; dealCallingUI
     * takes it out of there when the remote video arrives.
     */
    private SurfaceView mPreSurfaceView;
    /**
     * Set by the first OnCallOutRemoteAnswer; it stops that callback from posting twice and makes
     * mReceiver skip its reject toast.
     */
    private boolean isCalling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = savedInstanceState == null ? new Bundle() : savedInstanceState;
        initPermissions();
        bundle.putBoolean("fullscreen", true);
        setContentView(R.layout.act_video_call_outgoing);
        mVendor = getIntent().getStringExtra("vendor");
        mConversationType = getIntent().getIntExtra("type", 0);
        if (mVendor.equals("agora")) {
            signalManager = SignalManager.getInstance();
            rtcEngineManager = MediaManager.getInstance();
            // Without an engine the Agora path cannot continue, so the activity closes before any
            // listener or receiver is registered.
            if (rtcEngineManager.getRtcEngine() == null) {
                finish();
                return;
            }
            rtcEngine = rtcEngineManager.getRtcEngine();
            signalManager.setSignalListener(this);
            rtcEngineManager.setMediaListener(this);
        } else if (mVendor.equals("juphoon")) {
            // The Juphoon client is initialised only when it does not exist yet. The camera angle
            // is then reset and this activity becomes the call, network and signal listener.
            if (JCManager.getInstance().client == null) {
                JCManager.getInstance().initialize(this, "YOUR_JUPHOON_APP_KEY");
            }
            if(JCManager.getInstance().mediaDevice!=null){
                LogUtil.d("===============》++++++++++++++" + "camera:" + JCManager.getInstance().mediaDevice.isCameraOpen());
                JCManager.getInstance().mediaDevice.setVideoAngle(0);
            }
            JCManager.getInstance().setJuphoonCallListener(this);
            JCManager.getInstance().setJuphoonNetListener(this);
            JCManager.getInstance().setJuphoonSignalCallBack(this);
            LogUtil.d("ASR===============>设置IOT");
            configJuphoonASR();
        }
        // Created on the main thread, so every message runs on the UI thread, including those
        // posted from the countdown thread and from SDK callbacks.
        mHandler = new MessageHandler(this);

        // Makes this activity the phone-state listener; a ringing phone call or a shutdown ends
        // the video call through exitVideo.
        PhoneStateReceiver.registerPhoneStateReceiver(this,this);
        // Without a current holder there is nobody to call, so the else branch finishes at once.
        if (currentHolder != null) {
            App.getInstance().setInVideoCall(true);
            holderId = currentHolder.getHolderId();
            // Example: IMEI 8600 at 1,234,567 ms gives the ticket "8600-1234", because integer
            // division by 1000 keeps whole seconds.
            channel = currentHolder.getImei() + "-" + System.currentTimeMillis()/1000;
            if(mVendor.equals("juphoon")){
                peer = "imei-"+currentHolder.getImei();
            }else{
                peer = currentHolder.getImei();
            }

            tvNickname.setText(currentHolder.getHolderName());
            ImageUtils.displayImage(OutgoingVideoCallActivity.this,ivAvatar,currentHolder.getFullAvatar());
            if (currentAccount != null){
                if(mVendor.equals("juphoon")){
                    // Juphoon account names use "+" where the stored mobile number has "$".
                    account = currentAccount.getMobile().replace("$","+");
                }else{
                    account = currentAccount.getMobile();
                }
            }
            logToFile("通话类型：呼出,厂商"+mVendor+",ticket:"+channel+",远端账号："+peer+",本地账号："+account);
            setLog(false);
            startDialAnimation();
            // Ends the call after 60 s if nobody answers; answer() and MSG_JP_PEER_ANSWER remove
            // this message.
            mHandler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, 60000);



            if(mVendor.equals("agora")){
                // Video calls ask for 1280x720 at 30 fps with adaptive orientation and then enable
                // video. Voice calls disable video, enable audio and show the mute and speaker
                // buttons.
                if (mConversationType == 0) {
                    if (rtcEngineManager.getRtcEngine().setVideoEncoderConfiguration(new
                            VideoEncoderConfiguration(
                            VideoEncoderConfiguration.VD_1280x720,
                            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                            0,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE)) == 0) {
                        logger("设置VideoProfile成功");
                    } else {
                        logger("设置VideoProfile失败");
                    }
                    logger("打开视频模式: " + (rtcEngineManager.getRtcEngine().enableVideo() == 0));
                }else{
                    logger("关闭视频模式: " + (rtcEngineManager.getRtcEngine().disableVideo() == 0));
                    logger("打开音频: " + (rtcEngineManager.getRtcEngine().enableAudio() == 0));
                    ivVoiceMute.setVisibility(View.VISIBLE);
                    ivVoiceSpeaker.setVisibility(View.VISIBLE);
                }
                // When not logged in, the server notification waits for the LOGIN signal event in
                // onSignalEvent; otherwise it is sent now. Either way the next step waits for
                // onApiResult.
                if (!signalManager.isLoggedIn()) {
                    setLogText("正在登录声网...");
                    signalManager.login(account);
                } else {
                    setLogText("已登录声网，手表发送视频通知");
                    if(mConversationType == 0){
                        SWHttpApi.notifyJoinChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId(),0,null);
                    }else{
                        SWHttpApi.notifyJoinVoiceChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId());
                    }
                }
            }else if(mVendor.equals("juphoon")){
                //登录菊风，获取状态
                // client state 3 means already logged in
                boolean isOnlie = JCManager.getInstance().client.getState() == 3;
                // The Juphoon password is the last eight characters of the holder's IMEI, so an
                // IMEI shorter than eight characters makes substring throw. When offline, the
                // server notification waits for onLogin.
                String pwd = currentHolder.getImei();
                if(!isOnlie){
                    logToFile("登录菊风账号："+account);
                    JCManager.getInstance().login(account, pwd.substring(pwd.length()-8), null,null);
                }else{
                    if(mConversationType == 0){
                        // Unlike the Agora notification, the Juphoon video notification passes 4
                        // and the ticket.
                        SWHttpApi.notifyJoinChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId(),4,channel);
                    }else{
                        SWHttpApi.notifyJoinVoiceChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId());
                    }
                    logToFile("通知对方加入："+"ticket"+channel);
                }
                // Video calls show the local camera preview while dialing; voice calls only show
                // the audio buttons.
                if(mConversationType == 0){
                    startPreview();
                }else{
                    ivVoiceMute.setVisibility(View.VISIBLE);
                    ivVoiceSpeaker.setVisibility(View.VISIBLE);
                }
            }
            // Listens for the cancel broadcasts for both video and voice; mReceiver acts only on
            // those that carry this ticket and holder.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.vellebex.watchfamily.intent.action.CANCEL_VIDEO");
            intentFilter.addAction("com.vellebex.watchfamily.intent.action.CANCEL_VOICE");
            registerReceiver(mReceiver, intentFilter);
            // Turns off the swipe-back gesture; together with the empty onBackPressed, the screen
            // can only be left through the end-call button or a call event.
            getSwipeBackLayout().setEnableGesture(false);
        } else {
            LogUtil.e("没找到设备");
            finish();
        }
    }

    /**
     * Builds a Juphoon media config from mode 4 with receive AGC and video resolution control
     * turned off. It is applied only when a call object already exists; otherwise it is only
     * logged.
     */
    private void configJuphoonASR() {
        final JCCall.MediaConfig mediaConfig = JCCall.MediaConfig.generateByMode(4);
        mediaConfig.audioRxAgc = false;
        mediaConfig.videoResolutionControl = false;
        if(JCManager.getInstance().call!=null){
            JCManager.getInstance().call.updateMediaConfig(mediaConfig);
        }
        logToFile("配置菊风ASR:"+mediaConfig);
    }

    /**
     * Shows the plain dialing text at once, then lets dialAnimRunnable take over on the handler.
     */
    private void startDialAnimation() {
        tvDuration.setText(getResources().getString(R.string.callDialing));
        mHandler.post(dialAnimRunnable);
    }

    private void setLog(boolean isLog) {
        this.isLogOn = isLog;
        if (isLog) {
            tvLogText.setVisibility(View.VISIBLE);
        } else {
            tvLogText.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the start and end time of a connected call and shows a progress indicator. The
     * UPLOAD_VIDEO_CALL_RECORD result in onApiResult then exits, whether the upload succeeds or
     * fails.
     */
    private void uploadVideoCallTime() {
        if (currentAccount != null) {
            // 2 = outgoing video call, 3 = outgoing voice call
            int type = mConversationType == 0 ? 2 : 3;
            SWHttpApi.uploadVideoCallTime(OutgoingVideoCallActivity.this, holderId, currentAccount.getId(),
                    sTimeStamp,System.currentTimeMillis(),type);
            ProgressHUD.showProgress(OutgoingVideoCallActivity.this, R.string.callEnd);
        }
    }

    /**
     * On the Juphoon path, opens camera 0 and inserts its view at index 0 of remoteLayout, on the
     * media overlay layer, as the full-screen preview. On the Agora path, the local camera is
     * rendered full-screen in remoteLayout.
     */
    private void startPreview() {
        if(mVendor.equals("agora")){
            localView = RtcEngine.CreateRendererView(getApplicationContext());
            remoteLayout.addView(localView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            rtcEngine.setupLocalVideo(new VideoCanvas(localView));
            rtcEngine.startPreview();
        }else if(mVendor.equals("juphoon")){
            mLocalCanvas = JCManager.getInstance().mediaDevice.startCameraVideo(0);
            if (mLocalCanvas != null) {
                mLocalCanvas.getVideoView().setZOrderMediaOverlay(true);
                mLocalCanvas.getVideoView().setId(View.generateViewId());
                mPreSurfaceView = mLocalCanvas.getVideoView();
                remoteLayout.addView(mPreSurfaceView, 0);
                change = true;
            }
        }

        logToFile("开启本地预览");
    }

    /**
     * A ringing phone call ends the video call at once.
     */
    @Override
    public void onCallStateRinging() {
        exitVideo("onCallStateRinging");
    }

    @Override
    public void onShutdown() {
        exitVideo("onShutdown");
    }

    @Event(value = {R.id.voice_mute, R.id.voice_speaker, R.id.video_end_call})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            // Juphoon needs a non-empty ticket for the server cancel, so one is rebuilt when
            // channel is empty.
            case R.id.video_end_call:
                if(mVendor.equals("juphoon")){
                    isHandUpByMe =true;
                    logToFile("主动挂断");
                    if(StringUtil.isEmpty(channel)){
                        channel = currentHolder.getImei() + "-" + System.currentTimeMillis()/1000;
                    }
                }
                // The server is told to cancel with the current ticket before the hangup message
                // runs, for both vendors.
                SWHttpApi.getNotifyCanceljoinchannel(OutgoingVideoCallActivity.this,currentHolder.getHolderId(),
                        currentAccount.getId(),channel);
                // Hangup goes through the handler instead of being called directly, so it runs
                // after any messages already queued.
                mHandler.sendEmptyMessage(MSG_HANGUP);
                break;
            case R.id.voice_mute:
                // Selected means muted and shows a red tint. Agora receives the selected state
                // directly, while the Juphoon mute call receives the active call.
                if(ivVoiceMute.isSelected()) {
                    ivVoiceMute.setSelected(false);
                    ivVoiceMute.clearColorFilter();
                } else {
                    ivVoiceMute.setSelected(true);
                    ivVoiceMute.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                }
                if(mVendor.equals("agora")){
                    rtcEngine.muteLocalAudioStream(ivVoiceMute.isSelected());
                }else if(mVendor.equals("juphoon")){
                    JCManager.getInstance().call.mute(JCCallUtils.getActiveCall());
                }
                break;
            // Calls start on the speaker; the selected state and its red tint switch it off, and
            // the vendor's audio route follows.
            case R.id.voice_speaker:
                if(ivVoiceSpeaker.isSelected()) {
                    ivVoiceSpeaker.setSelected(false);
                    ivVoiceSpeaker.clearColorFilter();
                } else {
                    ivVoiceSpeaker.setSelected(true);
                    ivVoiceSpeaker.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                }
                if(mVendor.equals("agora")){
                    rtcEngine.setEnableSpeakerphone(!ivVoiceSpeaker.isSelected());
                }else if(mVendor.equals("juphoon")){
                    JCManager.getInstance().mediaDevice.enableSpeaker(!ivVoiceSpeaker.isSelected());
                }
                break;
        }
    }

    /**
     * Handles server results for the call request and the call-time upload; any other API result
     * is ignored.
     */
    @Override
    public void onApiResult(boolean success, String message, ApiEnum apiEnum, ReturnBean<?> obj, final Object object) {
        if (success) {
            switch (apiEnum) {
                case SEND_VIDEO_REQUEST:
                case INVITE_JOIN_VOICECHANNLE:
                    // After the server accepts the request, Agora waits 3 s and then joins the
                    // signalling channel as creator; the JOIN_CHANNEL signal event continues the
                    // flow.
                    if(mVendor.equals("agora")){
                        setLogText("发送视频邀请成功，3秒后加入信令频道");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setLogText("APP开始加入信令频道...");
                                signalManager.joinChannelAsCreator(channel);
                            }
                        }, 3000);
                    }else if(mVendor.equals("juphoon")){
                        logToFile("通知完成 开始呼叫远端");
                        // The Juphoon call carries the ticket in its CallParam, and the second
                        // argument asks for video only when mConversationType is 0.
                        JCCall.CallParam param = new JCCall.CallParam(null, channel);
                        JCManager.getInstance().call.call(peer, mConversationType == 0, param);
                        logToFile("通知完成 开始呼叫远端：channel:"+channel+",远端："+peer);
                        LogUtil.d("===============》主动呼出，接口请求成功,发起ASR通话呼叫 ticket:" + param.ticket + "account:"+channel);
                    }

                    break;
                case UPLOAD_VIDEO_CALL_RECORD:
                    exitVideo("UPLOAD_VIDEO_CALL_RECORD");
                    break;
            }
        } else {
            switch (apiEnum) {
                case SEND_VIDEO_REQUEST:
                case INVITE_JOIN_VOICECHANNLE:
                    // "40200" closes silently. "40107" and "40406" show a toast and exit 2 s
                    // later. "40405" shows callInClassMode and exits at once. Any other code shows
                    // the server message and exits.
                    if (obj != null) {
                        switch (obj.getCode()) {
                            case "40200":
                                finish();
                                break;
                            case "40107":
                                Toast.makeText(OutgoingVideoCallActivity.this, obj.getMessage(), Toast.LENGTH_LONG).show();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitVideo("40107");
                                    }
                                }, 2000);
                                break;
                            case "40405":
                                Toast.makeText(OutgoingVideoCallActivity.this, R.string.callInClassMode, Toast.LENGTH_SHORT).show();
                                exitVideo("40405");
                                break;
                            case "40406":
                                Toast.makeText(OutgoingVideoCallActivity.this, message, Toast.LENGTH_SHORT).show();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitVideo("40406");
                                    }
                                }, 2000);
                                break;
                            default:
                                Toast.makeText(OutgoingVideoCallActivity.this, message, Toast.LENGTH_SHORT).show();
                                exitVideo("default");
                                break;
                        }
                    } else {
                        Toast.makeText(OutgoingVideoCallActivity.this, R.string.callSendRequestFail, Toast.LENGTH_SHORT).show();
                        exitVideo(getString(R.string.callSendRequestFail));
                    }
                    break;
                // A failed upload still closes the call; the progress indicator is dismissed
                // first.
                case UPLOAD_VIDEO_CALL_RECORD:
                    ProgressHUD.dismissProgress(OutgoingVideoCallActivity.this);
                    exitVideo("UPLOAD_VIDEO_CALL_RECORD");
                    break;
            }
        }
    }

    /**
     * Back presses are swallowed, so the call cannot be left without going through hangup or
     * exitVideo.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Holds the activity through a weak reference, so queued or delayed messages do not keep a
     * finished activity alive; a message is dropped once the activity has been collected.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<OutgoingVideoCallActivity> refAct;

        MessageHandler(OutgoingVideoCallActivity act) {
            refAct = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            OutgoingVideoCallActivity act = refAct.get();
            if (act == null) {
                return;
            }
            // Re-sends the invitation only while the peer has not confirmed that it received it.
            if (msg.what == MSG_INVITE) {
                if(!act.isReceived) {
                    act.sendCount++;
                    act.logger("第" + act.sendCount + "次向[" + act.peer + "]发送呼叫");
                    act.signalManager.inviteUser(act.channel, act.peer);
                }
            } else if (msg.what == MSG_INVITE_END) {
                // Ends the pending invitation; the INVITE_END signal event that follows hangs up.
                act.signalManager.getSignal().channelInviteEnd(act.channel, act.peer, 0);
            } else if (msg.what == MSG_JOIN_SIGNAL) {
                act.joinSignalCount++;
                act.logger("第" + act.joinSignalCount + "次加入信令频道[" + act.channel + "]");
                act.signalManager.joinChannelAsCreator(act.channel);
            } else if (msg.what == MSG_JOIN_MEDIA) {
                act.joinMediaCount++;
                act.logger("第" + act.joinMediaCount + "次加入通话频道[" + msg.obj + "]");
                if(act.mVendor.equals("agora")){
                    act.rtcEngineManager.joinChannel((String) msg.obj);
                }
            } else if (msg.what == MSG_CALL_TIMEOUT) {
                act.exitVideo("MSG_CALL_TIMEOUT");
            } else if (msg.what == MSG_ANSWER) {
                act.answer();
            } else if (msg.what == MSG_HANGUP) {
                act.hangup();
            } else if (msg.what == MSG_TIMING) {
                // Remaining seconds of the talk countdown; for example 179 shows "02:59". At
                // exactly 30 seconds left, a max-call-time toast appears on rlVideoRoot and is
                // hidden later through this handler.
                int temp = (int) msg.obj;
                if (temp >= 3600) {
                    act.tvDuration.setText(String.format(Locale.CHINA, "%d:%02d:%02d", temp / 3600, temp % 3600 / 60, temp % 60));
                } else {
                    act.tvDuration.setText(String.format(Locale.CHINA, "%02d:%02d", temp % 3600 / 60, temp % 60));
                }
                if(temp == 30){
                    BaseActivity.setHideToast(BaseActivity.showToastText(act,act.getResources().getString(R.string.Arrive_Max_callTime),act.rlVideoRoot),
                            this,act.rlVideoRoot);
                }
            } else if (msg.what == MSG_RENDERERVIEW) {
                //声网开启预览
                if(act.mVendor.equals("agora")){
                    // Runs once the first remote frame is decoded. The local view leaves the
                    // full-screen remoteLayout and moves to localLayout on the overlay layer, and
                    // the remote uid from msg.obj is rendered full-screen. Agora's preview is
                    // stopped while the local canvas is rebound and restarted at the end.
                    act.rtcEngine.stopPreview();
                }
                if (act.ivAvatar != null) {
                    act.ivAvatar.setVisibility(View.GONE);
                }
                if (act.localView == null) {
                    if(act.mVendor.equals("agora")){
                        act.localView = RtcEngine.CreateRendererView(act.getApplicationContext());
                    }
                } else {
                    act.remoteLayout.removeView(act.localView);
                }
                act.localLayout.setVisibility(View.VISIBLE);
                // localLayout is emptied before the local view is added, so a repeated message
                // never stacks two views.
                if(act.localLayout.getParent() != null)
                    act.localLayout.removeAllViews();
                act.localLayout.addView(act.localView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                if(act.mVendor.equals("agora")){
                    act.rtcEngine.setupLocalVideo(new VideoCanvas(act.localView));
                }
                act.localView.setZOrderMediaOverlay(true);

                int uid = (int) msg.obj;
                // The remote view is created and added only the first time; a retry reuses it
                // instead of adding it again.
                if (act.remoteView == null) {
                    if(act.mVendor.equals("agora")){
                        act.remoteView = RtcEngine.CreateRendererView(act.getApplicationContext());
                    }
                    act.remoteLayout.addView(act.remoteView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                if(act.mVendor.equals("agora")){
                    int ret_ = act.rtcEngineManager.getRtcEngine().setupRemoteVideo
                            (new VideoCanvas(act.remoteView, 1, uid));
                    // A negative result re-posts this message after 50 ms with the same uid.
                    if (ret_ < 0) {
                        act.setLogText("加载远端图像失败，重新加载一次");
                        sendMessageDelayed(obtainMessage(MSG_RENDERERVIEW, uid), 50);
                    }
                    act.rtcEngine.startPreview();
                }
            }else if (msg.what == MSG_JP_PEER_ANSWER) {
                    // Renders only while the call is not yet marked answered; the dial timeout is
                    // removed first, and later talk events that arrive once isAnswer is set are
                    // ignored.
                    JCCallItem item = (JCCallItem) msg.obj;
                    LogUtil.d("JCManager.getInstance().getMediaDevice().enableSpeaker(true)"+ JCManager.getInstance().getMediaDevice().isSpeakerOn());
                    LogUtil.d("AudioManager是否打开扬声器"+ act.isSpeakerphoneOn());
                    if(item != null) {
                        if (!act.isAnswer) {
                            act.logToFile("渲染画面");
                            act.mHandler.removeMessages(MSG_CALL_TIMEOUT);
                            act.dealVideoCanvans(item);
                        }
                    }
            }else if (msg.what == MSG_JP_PEER_NETWORK) {
                // msg.obj carries the remote video send status for setNetStatus.
                act.setNetStatus((int) msg.obj);
            }
            else if (msg.what == MSG_JP_FINISH) {
                // msg.arg1 carries the Juphoon callType, which dealFinish uses to pick the hangup
                // reason.
                JCCallItem item = (JCCallItem) msg.obj;
                act.dealFinish(msg.arg1, item);
            }
        }
    }
    /**
     * Agora media callbacks, with each payload read by position from data. USER_JOINED leads to
     * answer(), and a successful JOIN_CHANNEL leads to inviting the peer over signalling.
     */
    @Override
    public void onMediaEvent(int event, Object... data) {
        logger("onMediaEvent：event = " + event + ", data = " + Arrays.toString(data));
        if (mHandler == null) return;
        if (event == MediaCode.MediaManager.USER_JOINED) {
            logger("收到用户加入频道回调，开始接听逻辑");
            mHandler.sendEmptyMessage(MSG_ANSWER);
        } else if (event == MediaCode.MediaManager.JOIN_CHANNEL) {
            boolean ret = (boolean) data[0];
            String channelId = (String) data[1];
            // Results for other channels are dropped, so a stale join result cannot start an
            // invitation.
            if (isSameChannel(channelId)) {
                if (ret) {
                    logger("加入通话频道成功，开始邀请APP端加入频道...");
                    mHandler.sendEmptyMessage(MSG_INVITE);
                } else {
                    // Because joinMediaCount starts at 1, failures one to four are retried and the
                    // fifth failure hangs up.
                    if (joinMediaCount < 5) {
                        logger("加入通话频道失败，尝试重新发起请求。");
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_JOIN_MEDIA, channelId));
                    } else {
                        logger("已尝试加入通话频道5次，均失败。即将退出。");
                        mHandler.sendEmptyMessage(MSG_HANGUP);
                    }
                }
            }
        } else if (event == MediaCode.MediaManager.FIRST_LOCAL_VIDEO) {
            logger("本地视频已经显示");
        } else if (event == MediaCode.MediaManager.FIRST_REMOTE_VIDEO_DECODED) {
            logger("开始倒计时，加载远端视频图像");
            // The countdown starts with the first decoded remote frame; for voice calls answer()
            // may already have started it, and setupTime ignores the second start.
            int uid = (int) data[0];
            setupTime();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RENDERERVIEW, uid));
        } else if (event == MediaCode.MediaManager.ERROR) {
            int id = (int) data[0];

        } else if (event == MediaCode.MediaManager.OFF_LINE) {
            mHandler.sendEmptyMessage(MSG_HANGUP);//异常情况退出
        }
    }

    /**
     * Agora signalling callbacks. LOGIN sends the server notification, and a successful
     * JOIN_CHANNEL posts the media join for the same channel name. Peer leave, channel leave,
     * reject and invite end all hang up, while receive and accept only update the log text.
     */
    @Override
    public void onSignalEvent(int event, Object... data) {
        logger("onSignalEvent：event = " + event + ", data = " + Arrays.toString(data));
        if (mHandler == null) return;
        if (event == MediaCode.SignalManager.LOGIN) {
            setLogText("登录声网成功，向手表发送视频通知");
            logger("登录声网成功，向手表发送视频通知");
            if(mConversationType == 0){
                SWHttpApi.notifyJoinChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId(),0,null);
            }else{
                SWHttpApi.notifyJoinVoiceChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId());
            }
        } else if (event == MediaCode.SignalManager.JOIN_CHANNEL) {
            // data holds the result, the channel name and a third value that is logged as the
            // error code on failure.
            boolean result = (boolean) data[0];
            String name = (String) data[1];
            int uid = (int) data[2];
            if (isSameChannel(name)) {
                if (result) {
                    if (name != null) {
                        logger("peer = " + peer);
                        setLogText("加入信令频道成功，开始加入通话频道...");
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_JOIN_MEDIA, name));
                    } else {
                        setLogText("加入信令频道成功，但频道ID为空，即将退出");
                        mHandler.sendEmptyMessage(MSG_HANGUP);
                    }
                } else {
                    logger("加入信令频道失败，ecode = " + uid);
                    // Same rule as the media join: at most five attempts in total.
                    if (joinSignalCount < 5) {
                        setLogText("加入信令频道失败，尝试重新发起请求。");
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_JOIN_SIGNAL));
                    } else {
                        setLogText("已尝试加入信令频道5次，均失败。即将退出。");
                        mHandler.sendEmptyMessage(MSG_HANGUP);
                    }
                }
            }
        } else if (event == MediaCode.SignalManager.PEER_LEAVE) {
            // PEER_LEAVE hangs up without checking the channel.
            logger(peer + " Left");
            mHandler.sendEmptyMessage(MSG_HANGUP);
        } else if (event == MediaCode.SignalManager.CHANNEL_LEAVE) {
            if (isSameChannel((String) data[0])) {
                mHandler.sendEmptyMessage(MSG_HANGUP);
            } else {
                logger("CHANNEL_LEAVE：忽略状态，继续进行下一步");
            }
        } else if (event == MediaCode.SignalManager.PEER_RECEIVED) {
            isReceived = true;
            if (isSameChannel((String) data[0])) {
                setLogText("远端已收到呼叫，等待对方接受呼叫");
            } else {
                logger("PEER_RECEIVED：忽略状态，继续进行下一步");
            }
        } else if (event == MediaCode.SignalManager.PEER_ACCEPT) {
            String name = (String) data[0];
            if (isSameChannel(name)) {
                setLogText("远端已接受呼叫，等待远端加入频道[" + name + "]");
            } else {
                logger("PEER_ACCEPT：忽略状态，继续进行下一步");
            }
        } else if (event == MediaCode.SignalManager.PEER_REJECT) {
            if (isSameChannel((String) data[0])) {
                setLogText("对方拒绝接听，即将退出。");
                mHandler.sendEmptyMessage(MSG_HANGUP);
            } else {
                logger("PEER_REJECT：忽略状态，继续进行下一步");
            }
        } else if (event == MediaCode.SignalManager.INVITE_FAIL) {
            if (isSameChannel((String) data[0])) {
                // sendCount is already 2 after the first invite, so a single resend raises it to
                // 3, and the next failure ends the invitation.
                if (sendCount < 3) {
                    setLogText("呼叫失败，尝试重新呼叫。");
                    mHandler.sendEmptyMessage(MSG_INVITE);
                } else {
                    setLogText("已连续呼叫3次失败，结束呼叫。");
                    mHandler.sendEmptyMessage(MSG_INVITE_END);
                }
            } else {
                logger("INVITE_FAIL：忽略状态，继续进行下一步");
            }
        } else if (event == MediaCode.SignalManager.INVITE_END) {
            if (isSameChannel((String) data[0])) {
                setLogText("结束呼叫，退出应用");
                mHandler.sendEmptyMessage(MSG_HANGUP);
            } else {
                logger("INVITE_END：忽略状态，继续进行下一步");
            }
        }
    }

    /**
     * True only for a non-null name equal to this call's ticket; a null channel in an event never
     * matches.
     */
    private boolean isSameChannel(String name) {
        logger("original channel[" + channel + "]，target channel[" + name + "]");
        return name != null && name.equals(channel);
    }

    /**
     * Stops the dialing animation and the 60 s timeout and marks the call as connected. Voice
     * calls start the countdown here; video calls start it when the first remote frame is decoded.
     */
    public void answer() {
        mHandler.removeCallbacks(dialAnimRunnable);
        mHandler.removeMessages(MSG_CALL_TIMEOUT);
        this.isAnswer = true;
        if (mConversationType == 1) {
            setupTime();
        }

    }

    /**
     * Starts the 180 s talk countdown only once; further calls do nothing while timing exists. The
     * first tick comes after 1 s and later ones every second, each posting the remaining seconds
     * as MSG_TIMING. The 180th tick also posts MSG_HANGUP, so the display reaches "00:00" as the
     * call ends.
     */
    private void setupTime() {
        if (timing == null) {
            timing = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                private AtomicInteger count = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setName("timer-" + count.addAndGet(1));
                    return t;
                }
            });
            // After shutdown, no queued or periodic tick runs again.
            timing.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            timing.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
            timing.scheduleAtFixedRate(new TimerTask() {
                int time = 0;

                @Override
                public void run() {
                    if (++time == 180) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_HANGUP));
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TIMING, 180 - time));
                }
            }, 1, 1, TimeUnit.SECONDS);
            sTimeStamp = System.currentTimeMillis();
        }
    }

    public void hangup() {
        // Stores when the last call ended in Hawk under "last_video_call".
        Hawk.put("last_video_call",System.currentTimeMillis());
        if(mVendor.equals("juphoon")){
            isHandUpByMe = true;
            // Terminates the active Juphoon call; isHandUpByMe keeps the resulting OnCallFinish
            // from being treated as a remote hangup.
            JCManager.getInstance().call.term(JCCallUtils.getActiveCall(),0,null);
        }

        // A connected call uploads its time and exits when the result arrives; an unconnected call
        // exits directly.
        if (this.isAnswer) {
            uploadVideoCallTime();
        } else {
            exitVideo("hangup");
        }

    }

    /**
     * Shared exit path: leaves the Agora signalling and media channels or terminates the active
     * Juphoon call, stops the countdown, and finishes. reason is written to the video log only on
     * the Juphoon path.
     */
    public void exitVideo(String reason) {
        if(mVendor.equals("agora")){
            signalManager.leaveChannel(channel, peer);
            rtcEngineManager.leaveChannel();
        }else if(mVendor.equals("juphoon")){
            isHandUpByMe = true;
            JCManager.getInstance().call.term(JCCallUtils.getActiveCall(),0,null);
            logToFile(reason+",exitVideo");
        }
        if (this.timing != null) {
            this.timing.shutdownNow();
            this.timing = null;
        }
        finish();
    }

    /**
     * Undoes the setup from onCreate. Removing every handler message also stops the dialing
     * animation, the timeout and pending retries, and the null handler makes onMediaEvent and
     * onSignalEvent return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        App.getInstance().setInVideoCall(false);
        if (this.timing != null) {
            this.timing.shutdownNow();
            this.timing = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        PhoneStateReceiver.unRegisterPhoneStateReceiver(this);
        // Agora destroys the engine held by MediaManager and detaches both listeners; Juphoon
        // stops the camera and removes the callbacks registered in onCreate.
        if (mVendor.equals("agora")) {
            if (rtcEngineManager != null) {
                rtcEngineManager.destoryRtcEngine();
            }
            signalManager.setSignalListener(null);
            rtcEngineManager.setMediaListener(null);
        }else if(mVendor.equals("juphoon")){
            JCManager.getInstance().mediaDevice.stopCamera();
            JCManager.getInstance().removeCallBack();
        }
        isCalling = false;
        logToFile("通话结束销毁SDK");
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver is not registered when onCreate finished early
        }
    }

    /**
     * Handles cancel broadcasts. The "channel" and "imei" extras must both be present and match
     * this call's ticket and the current holder's IMEI; otherwise the broadcast is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras()==null){
                return;
            }
            String ticket = intent.getExtras().getString("channel");
            String imei = intent.getExtras().getString("imei");
            if(StringUtil.isEmpty(ticket)||StringUtil.isEmpty(imei)){
                return;
            }
            if(ticket.equals(channel)&&imei.equals(currentHolder.imei)){
                //如果收到对方拒绝的广播还是非通话状态就toast 否则只退出界面
                if(!isCalling){
                    Toast.makeText(context,getString(R.string.str_peer_reject),Toast.LENGTH_SHORT).show();
                }
                exitVideo("PeerRejectOnReceive");
            }
        }
    };

    /**
     * Passes the text to logger and shows it on screen only when isLogOn is set.
     */
    private void setLogText(String text) {
        logger(text);
        if (isLogOn)
            tvLogText.setText(text);
    }
    private void logger(String text) {
    }
    /**
     * 处理挂断
     *
     * @param jcCallItem
     */
    private void dealFinish(int callType, JCCallItem jcCallItem) {
        // A call the app ended itself (hangup or exitVideo) is already being closed.
        if (isHandUpByMe) {
            return;
        }
        // Picks the toast from R.array.handup_reason by callType: 17 gives index 0, 18 gives 1, 8
        // gives 2, 16 gives 3 and 9 gives 4, and anything else falls back to 0. The array must
        // therefore hold at least five entries.
        String msg = getResources().getStringArray(R.array.handup_reason)[0];
        switch (callType) {
            /**远端挂断*/
            case 17:
                msg = getResources().getStringArray(R.array.handup_reason)[0];
                break;
            /**媒体心跳丢失*/
            case 18:
                msg =getResources().getStringArray(R.array.handup_reason)[1];
                break;
            /**对方正忙*/
            case 8:
                msg = getResources().getStringArray(R.array.handup_reason)[2];
                break;
            /**对方拒绝*/
            case 16:
                msg = getResources().getStringArray(R.array.handup_reason)[3];
                break;
            /**终端没响应，未开启或者未应答或拒绝*/
            case 9:
                msg = getResources().getStringArray(R.array.handup_reason)[4];
                break;
            default:
                break;
        }
        ToastUtil.show(this,msg);
        // Terminates the finished item and then runs hangup, so a connected call still uploads its
        // time before closing.
        JCManager.getInstance().call.term(jcCallItem, 0, null);
        hangup();
        logToFile("远端挂断："+msg+",reason:"+jcCallItem.getReason());

    }

    /**
     * 渲染画面
     *
     * @param jcCallItem
     */
    private void dealVideoCanvans(JCCallItem jcCallItem) {
        // The layouts are emptied first, then dealCallingUI attaches the video views for the
        // current call state.
        clearCanvas();
        dealCallingUI(jcCallItem);
    }


    /**
     * Only before the call is marked answered: hides the avatar, makes both layouts visible and
     * empties them, which also drops the preview that startPreview added.
     */
    private void clearCanvas() {
        if (!isAnswer) {//去掉头像
            if (ivAvatar != null && ivAvatar.getVisibility() != View.GONE) {
                ivAvatar.setVisibility(View.GONE);
            }
            if (remoteLayout != null && remoteLayout.getVisibility() != View.VISIBLE) {
                remoteLayout.setVisibility(View.VISIBLE);
            }

            if (localLayout != null && localLayout.getVisibility() != View.VISIBLE) {
                localLayout.setVisibility(View.VISIBLE);
            }
            Log.d(TAG,"清空view");
            remoteLayout.removeAllViews();
            localLayout.removeAllViews();
        }
    }

    /**
     * State 3 marks the call connected, stops the dialing animation and starts the countdown. The
     * remote canvas is created when the peer uploads video and none exists, and stopped when the
     * peer stops uploading; both cases set change.
     */
    private void dealCallingUI(JCCallItem jcCallItem) {
        if (jcCallItem.getState() == 3) {
            isAnswer = true;
            mHandler.removeCallbacks(dialAnimRunnable);
            setupTime();
            // The remote view is inserted at index 0, under any later children of remoteLayout.
            if(mRemoteCanvas==null&&jcCallItem.getUploadVideoStreamOther()) {
                mRemoteCanvas = JCManager.getInstance().mediaDevice.startVideo(jcCallItem.getRenderId(), 1);
                mRemoteCanvas.getVideoView().setId(View.generateViewId());
                remoteLayout.addView(mRemoteCanvas.getVideoView(), 0);
                change = true;
            } else if (mRemoteCanvas != null && !jcCallItem.getUploadVideoStreamOther()) {
                JCManager.getInstance().mediaDevice.stopVideo(mRemoteCanvas);
                mRemoteCanvas = null;
                change = true;
            }
        }
        // The preview view is the same view as the local canvas, so it is removed from
        // remoteLayout first, because adding a view that already has a parent throws.
        if (change && mLocalCanvas != null && mRemoteCanvas != null) {
            localLayout.setVisibility(View.VISIBLE);
            remoteLayout.setVisibility(View.VISIBLE);
            remoteLayout.removeView(mPreSurfaceView);
            localLayout.addView(mLocalCanvas.getVideoView());
            mLocalCanvas.getVideoView().setZOrderMediaOverlay(true);
        }
    }

    /**
     * Reads the system audio route; it is used only for logging in MSG_JP_PEER_ANSWER.
     */
    public boolean isSpeakerphoneOn() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Stops the local and remote Juphoon canvases and then the camera; OnCallFinish runs it on the
     * UI thread.
     */
    private void removeCanvas() {
        if (mLocalCanvas != null) {
            /**ASR=======停止本地摄像头采集*/
            JCManager.getInstance().mediaDevice.stopVideo(mLocalCanvas);
            mLocalCanvas = null;
        }
        if (mRemoteCanvas != null) {
            JCManager.getInstance().mediaDevice.stopVideo(mRemoteCanvas);
            mRemoteCanvas = null;
        }
        /**ASR=======停止本地摄像头采集*/
        JCManager.getInstance().mediaDevice.stopCamera();
        LogUtil.d("===============》" + "++++++++++++++=====>停止视频采集");
    }

    /**
     * A negative status other than -100 shows the network hint, while zero, a positive value or
     * -100 hides it (INVISIBLE keeps its space). The text comes from JCCallUtils and stays
     * unchanged when that helper returns null.
     */
    private void setNetStatus(int videoNetSendStatus) {
        if (tvNet != null) {
            if (videoNetSendStatus < 0 && videoNetSendStatus!= -100) {
                if (tvNet.getVisibility() != View.VISIBLE) {
                    tvNet.setVisibility(View.VISIBLE);
                }
            } else {
                if (tvNet.getVisibility() != View.INVISIBLE) {
                    tvNet.setVisibility(View.INVISIBLE);
                }
            }
            String status = JCCallUtils.genNetStatusHint(this, videoNetSendStatus);
            if (status != null) {
                tvNet.setText(status);
            }
        }
        LogUtil.d("网络状态："+JCCallUtils.genNetStatusHint(OutgoingVideoCallActivity.this, videoNetSendStatus));
    }
    /**
     * 呼出远端接听
     *
     * @param callType
     * @param jcCallItem
     */
    @Override
    public void OnCallOutRemoteAnswer(int callType, JCCallItem jcCallItem) {
        // Only the first remote answer is forwarded; OnCallTalk may post the same message again,
        // and the handler ignores it once isAnswer is set.
        if(!isCalling){
            logToFile("呼出远端接听");
            Message msg = Message.obtain();
            msg.what = MSG_JP_PEER_ANSWER;
            msg.obj =jcCallItem;
            mHandler.sendMessage(msg);
            isCalling = true;
        }
    }

    /**
     * 主动呼出发出请求
     *
     * @param callType
     * @param jcCallItem
     */
    @Override
    public void OnBeforeCallIng(int callType, JCCallItem jcCallItem) {

    }

    /**
     * 呼出被叫-接听
     *
     * @param callType
     * @param jcCallItem
     */
    @Override
    public void OnPeerCallIng(int callType, JCCallItem jcCallItem) {

    }

    /**
     * 呼出本地接听 这里不代表正式开启通话
     *
     * @param callType
     * @param jcCallItem
     */
    @Override
    public void OnCallInLocalAnswer(int callType, JCCallItem jcCallItem) {

    }

    /**
     * 结束
     *
     * @param callType
     * @param errCode
     * @param jcCallItem
     */
    @Override
    public void OnCallFinish(int callType, int errCode, JCCallItem jcCallItem) {
        /**ASR=======停止本地摄像头采集*/
        runOnUiThread(() -> {
            // Camera and canvases are released on the UI thread, while the finish itself is queued
            // to the handler for dealFinish.
            removeCanvas();
        });
        // arg1 carries callType so that dealFinish can choose the hangup reason.
        Message msg = Message.obtain();
        msg.what = MSG_JP_FINISH;
        msg.obj =jcCallItem;
        msg.arg1 = callType;
        mHandler.sendMessage(msg);
    }

    /**
     * 正在通话
     *
     * @param callType
     * @param jcCallItem
     */
    @Override
    public void OnCallTalk(int callType, JCCallItem jcCallItem) {
        // Talk events reuse MSG_JP_PEER_ANSWER, so the video views are set up again as the call
        // state changes.
        Message msg = Message.obtain();
        msg.what = MSG_JP_PEER_ANSWER;
        msg.obj =jcCallItem;
        mHandler.sendMessage(msg);
    }

    @Override
    public void OnPeerNetChange(int callType, JCCallItem jcCallItem,int type) {
        Message msg = Message.obtain();
        msg.what = MSG_JP_PEER_NETWORK;
        // Only the video send status is forwarded; the type argument is not used.
        msg.obj = jcCallItem.getVideoNetSendStatus();
        mHandler.sendMessage(msg);
    }

    @Override
    public void onLogin(boolean suc,int status) {
        logger(mVendor+"登录"+suc+","+status);
        // A successful Juphoon login sends the server notification that onApiResult waits for; a
        // failed login only reaches logger, which leaves the 60 s timeout to end the call.
        if(suc){
            logToFile("登录成功：请求对方加入通话");
            if(mConversationType == 0){
                SWHttpApi.notifyJoinChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId(),4,channel);
            }else{
                SWHttpApi.notifyJoinVoiceChannel(OutgoingVideoCallActivity.this, holderId, currentAccount.getId());
            }
        }
    }

    @Override
    public void onLogOut(int status) {
        logger(mVendor+"登出"+status);
        logToFile("登出");
    }

    @Override
    public void onClientStateChange(int old, int state) {
        logger(mVendor+"onClientStateChange,"+old+","+state);
    }


    /**
     * Appends the text to the video log with the account's mobile number and the holder's IMEI;
     * nothing is written until onCreate has set account.
     */
    public void logToFile(String text){
        if(account!=null){
            VellebexLogUtil.getInstance().writeVideoLog(text,currentAccount.getMobile(),currentHolder.getImei());
        }
    }
}
