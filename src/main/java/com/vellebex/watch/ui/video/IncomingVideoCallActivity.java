/*
 * Reads the call extras, looks up the watch's holder, wires the chosen SDK's listeners to this
 * activity, then rings with a 60 s timeout. SDK events and the talk timer never touch views; they
 * post messages to a handler on the main looper, and handleMessage moves the call on: it joins
 * media, starts the timer, shows video or hangs up. Every way of ending leads to hangup, which
 * runs once. It either uploads the talk time and waits for onApiResult, or goes straight to
 * exitVideo, which leaves the channel or ends the call item and finishes. onDestroy releases the
 * rest and nulls mHandler, so later callbacks are dropped.
 */
package com.vellebex.watch.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.video.juphoon.JCCallUtils;
import com.vellebex.watch.ui.video.juphoon.JCManager;
import com.vellebex.watch.ui.video.juphoon.JuPhoonCallListener;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen for a video or voice call that a watch places: it rings, then answers or refuses, and
 * runs the answered call like OutgoingVideoCallActivity, through the "vendor" extra's SDK. The
 * "invitee" extra is the watch's account (its IMEI); "channel" is the call ticket.
 */
public class IncomingVideoCallActivity extends BaseActivity implements Handler.Callback,
        MediaManager.MediaCallback, SignalManager.SignalCallback, PhoneStateReceiver.PhoneStateListener,
        JuPhoonCallListener {

    /**
     * Message codes for mHandler; handleMessage is the one place each is acted on.
     */
    private static final int MSG_RING_TIMEOUT = 1;
    private static final int MSG_JOIN_MEDIA = 2;
    private static final int MSG_TALK = 3;
    private static final int MSG_RENDERERVIEW = 4;
    private static final int MSG_TIMING = 5;
    private static final int MSG_HANGUP = 6;
    private static final int MSG_JP_TALK = 7;
    private static final int MSG_JP_FINISH = 8;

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
    @ViewInject(R.id.video_answer_call)
    View btnAnswer;

    /**
     * Set only after onCreate passes its early finishes, and nulled in onDestroy. Callbacks from
     * other threads copy it to a local and drop their event when it is null.
     */
    private Handler mHandler;
    private SignalManager signalManager;
    private MediaManager rtcEngineManager;
    private RtcEngine rtcEngine;
    /**
     * Juphoon video canvases: created on MSG_JP_TALK and stopped on MSG_JP_FINISH.
     */
    private JCMediaDeviceVideoCanvas mLocalCanvas, mRemoteCanvas;
    /**
     * The talk countdown; non-null also tells setupTime that talking has already started.
     */
    private ScheduledThreadPoolExecutor timing;
    private Ringtone mRingtone;

    private String mVendor;
    private String channel;
    private String invitee;
    private HolderInfo mHolder;
    private boolean isVoice;
    /**
     * Set by answerCall; while false, endCall also refuses the Agora invitation.
     */
    private boolean isAnswer = false;
    /**
     * Set by setupTime; decides whether hangup uploads the talk time before exiting.
     */
    private boolean isTalking = false;
    /**
     * Makes hangup run once, however many end events arrive.
     */
    private boolean isEnding = false;
    /**
     * Start of talking in ms, uploaded as the record's start.
     */
    private long sTimeStamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on and full screen while ringing and talking.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_video_call_incoming);
        mVendor = getIntent().getStringExtra("vendor");
        channel = getIntent().getStringExtra("channel");
        invitee = getIntent().getStringExtra("invitee");
        SignalManager.CallType callType = (SignalManager.CallType) getIntent().getSerializableExtra("callType");
        // Any other call type, including a missing one, is treated as video.
        isVoice = callType == SignalManager.CallType.INCOMING_VOIP_CALL || callType == SignalManager.CallType.OUTGOING_VOIP_CALL;
        mHolder = DBHelper.getHolderByDeviceId(invitee);
        if (mHolder == null) {
            mHolder = currentHolder;
        }
        // These early finishes come before mHandler is set, so onDestroy returns at its null check
        // and never unregisters receivers that were not registered.
        if (mHolder == null || currentAccount == null) {
            finish();
            return;
        }

        if ("agora".equals(mVendor)) {
            signalManager = SignalManager.getInstance();
            rtcEngineManager = MediaManager.getInstance();
            rtcEngine = rtcEngineManager.getRtcEngine();
            if (rtcEngine == null) {
                finish();
                return;
            }
            signalManager.setSignalListener(this);
            rtcEngineManager.setMediaListener(this);
            // A voice call turns video off before any channel is joined.
            if (isVoice) {
                rtcEngine.disableVideo();
                rtcEngine.enableAudio();
            }
        } else if ("juphoon".equals(mVendor)) {
            // The client is set up only if JCManager has none yet.
            if (JCManager.getInstance().client == null) {
                JCManager.getInstance().initialize(this, "YOUR_JUPHOON_APP_KEY");
            }
            JCManager.getInstance().setJuphoonCallListener(this);
        }
        mHandler = new Handler(Looper.getMainLooper(), this);
        // Cleared again in onDestroy, including when onCreate finished early.
        App.getInstance().setInVideoCall(true);

        tvNickname.setText(mHolder.getHolderName());
        ImageUtils.displayImage(this, ivAvatar, mHolder.getFullAvatar());
        tvDuration.setText(isVoice ? R.string.call_incoming_voice : R.string.call_incoming_video);
        // A ringing phone call ends this call through onCallStateRinging.
        PhoneStateReceiver.registerPhoneStateReceiver(this, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vellebex.watchfamily.intent.action.CANCEL_VIDEO");
        intentFilter.addAction("com.vellebex.watchfamily.intent.action.CANCEL_VOICE");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps the receiver to broadcasts from
        // inside the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
        // With swipe-back off and onBackPressed empty, the call buttons are the only way out.
        getSwipeBackLayout().setEnableGesture(false);

        // getRingtone may return null; stopRing allows for that.
        mRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (mRingtone != null) {
            mRingtone.play();
        }
        // 60秒无人接听则拒绝
        mHandler.sendEmptyMessageDelayed(MSG_RING_TIMEOUT, 60000);
    }

    @Event(value = {R.id.video_answer_call, R.id.video_end_call})
    private void onViewClicked(View view) {
        if (view.getId() == R.id.video_answer_call) {
            answerCall();
        } else {
            endCall();
        }
    }

    /**
     * Agora joins the signal channel as invitee, and the media channel once that succeeds;
     * Juphoon answers the ringing call item, once it has arrived.
     */
    private void answerCall() {
        // For Juphoon, pressing answer before the call item has arrived does nothing: the button
        // stays and the ring goes on.
        boolean juphoon = "juphoon".equals(mVendor);
        JCCallItem item = juphoon ? JCCallUtils.getActiveCall() : null;
        if (juphoon && item == null) {
            return;
        }
        isAnswer = true;
        stopRing();
        // Without this, the 60 s timeout would still end a call that has been answered.
        mHandler.removeMessages(MSG_RING_TIMEOUT);
        btnAnswer.setVisibility(View.GONE);
        tvDuration.setText(R.string.call_connecting);
        if ("agora".equals(mVendor)) {
            // The join result comes back as JOIN_CHANNEL in onSignalEvent, which posts
            // MSG_JOIN_MEDIA.
            signalManager.joinChannelAsInvitee(channel);
        } else if (juphoon) {
            // The second argument asks for video unless this is a voice call. Success arrives as
            // OnCallInLocalAnswer, which posts MSG_JP_TALK.
            JCManager.getInstance().call.answer(item, !isVoice);
        }
    }

    /**
     * The end button: tells the server, refuses an Agora invitation not yet answered, then hangs
     * up.
     */
    private void endCall() {
        // Also runs from the ring timeout, so the server hears of every call ended from this side.
        SWHttpApi.getNotifyCanceljoinchannel(this, mHolder.getHolderId(), currentAccount.getId(), channel);
        if (!isAnswer && "agora".equals(mVendor)) {
            signalManager.getSignal().channelInviteRefuse(channel, invitee, 0, null);
        }
        hangup();
    }

    /**
     * A call that was talking uploads its time first and exits when the server replies; any
     * other exits at once. Runs once.
     */
    private void hangup() {
        // Reached from the end button, the ring timeout, peer or channel events, the cancel
        // broadcast, the timer's last tick, a phone call and onShutdown.
        if (isEnding) {
            return;
        }
        isEnding = true;
        stopRing();
        // Type code for the record: 1 for voice and 0 for video. The progress stays up until
        // onApiResult exits.
        if (isTalking) {
            // 0 = incoming video call, 1 = incoming voice call
            SWHttpApi.uploadVideoCallTime(this, mHolder.getHolderId(), currentAccount.getId(),
                    sTimeStamp, System.currentTimeMillis(), isVoice ? 1 : 0);
            ProgressHUD.showProgress(this, R.string.callEnd);
        } else {
            exitVideo();
        }
    }

    private void exitVideo() {
        if ("agora".equals(mVendor)) {
            // Agora needs both the signal channel and the media channel left.
            signalManager.leaveChannel(channel, invitee);
            rtcEngineManager.leaveChannel();
        } else if ("juphoon".equals(mVendor)) {
            JCCallItem item = JCCallUtils.getActiveCall();
            if (item != null) {
                JCManager.getInstance().call.term(item, 0, null);
            }
        }
        // Stops further ticks; ticks already queued are cleared in onDestroy.
        if (timing != null) {
            timing.shutdownNow();
            timing = null;
        }
        finish();
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum apiEnum, ReturnBean<?> obj, Object tag) {
        // The screen exits whether or not the upload succeeded.
        if (apiEnum == ApiEnum.UPLOAD_VIDEO_CALL_RECORD) {
            ProgressHUD.dismissProgress(this);
            exitVideo();
        }
    }

    private void stopRing() {
        if (mRingtone != null) {
            mRingtone.stop();
        }
    }

    /**
     * Starts the 180 s countdown once the call talks; at 0 the call hangs up.
     */
    private void setupTime() {
        // MSG_TALK, MSG_RENDERERVIEW and MSG_JP_TALK can all arrive; only the first one starts
        // timing.
        if (timing != null) {
            return;
        }
        isTalking = true;
        sTimeStamp = System.currentTimeMillis();
        // The avatar stays in voice calls; in video calls the video takes its place.
        ivAvatar.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        timing = new ScheduledThreadPoolExecutor(1);
        // Ticks run on the executor thread, the first after 1 s. Tick 1 posts 179, shown as
        // "02:59". Tick 180 queues MSG_HANGUP before posting 0.
        timing.scheduleAtFixedRate(new TimerTask() {
            int time = 0;

            @Override
            public void run() {
                // A local copy, because onDestroy may null the field on the main thread at the
                // same moment.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                if (++time == 180) {
                    handler.sendEmptyMessage(MSG_HANGUP);
                }
                handler.sendMessage(handler.obtainMessage(MSG_TIMING, 180 - time));
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Shows the peer full size and the local camera small above it.
     */
    private void showVideo(SurfaceView localView, SurfaceView remoteView) {
        if (localView != null) {
            localLayout.setVisibility(View.VISIBLE);
            localLayout.addView(localView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Draws the local surface over the remote one, which fills the screen.
            localView.setZOrderMediaOverlay(true);
        }
        if (remoteView != null) {
            remoteLayout.addView(remoteView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RING_TIMEOUT:
                endCall();
                break;
            case MSG_JOIN_MEDIA:
                // msg.obj is the channel that onSignalEvent saw joined.
                rtcEngineManager.joinChannel((String) msg.obj);
                break;
            case MSG_TALK:
                setupTime();
                break;
            case MSG_RENDERERVIEW: {
                setupTime();
                // The local view shows the camera; the remote view is bound to the user id that
                // came with the first-frame event.
                SurfaceView localView = RtcEngine.CreateRendererView(getApplicationContext());
                SurfaceView remoteView = RtcEngine.CreateRendererView(getApplicationContext());
                showVideo(localView, remoteView);
                rtcEngine.setupLocalVideo(new VideoCanvas(localView));
                rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, 1, (int) msg.obj));
                rtcEngine.startPreview();
                break;
            }
            case MSG_TIMING: {
                int temp = (int) msg.obj;
                // Seconds left as mm:ss: 125 gives "02:05".
                tvDuration.setText(String.format(Locale.CHINA, "%02d:%02d", temp / 60, temp % 60));
                break;
            }
            case MSG_HANGUP:
                hangup();
                break;
            case MSG_JP_TALK: {
                JCCallItem item = (JCCallItem) msg.obj;
                // Only the first answer event sets up the canvases.
                if (!isTalking) {
                    setupTime();
                    mLocalCanvas = isVoice ? null : JCManager.getInstance().mediaDevice.startCameraVideo(0);
                    // Remote video is started only if the peer is sending it.
                    if (item.getUploadVideoStreamOther()) {
                        mRemoteCanvas = JCManager.getInstance().mediaDevice.startVideo(item.getRenderId(), 1);
                    }
                    showVideo(mLocalCanvas == null ? null : mLocalCanvas.getVideoView(),
                            mRemoteCanvas == null ? null : mRemoteCanvas.getVideoView());
                }
                break;
            }
            case MSG_JP_FINISH:
                // Canvases are stopped before hangup so the media device is not left drawing into
                // a closing screen.
                if (mLocalCanvas != null) {
                    JCManager.getInstance().mediaDevice.stopVideo(mLocalCanvas);
                    mLocalCanvas = null;
                }
                if (mRemoteCanvas != null) {
                    JCManager.getInstance().mediaDevice.stopVideo(mRemoteCanvas);
                    mRemoteCanvas = null;
                }
                hangup();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Agora media events: 4 the watch joined (a voice call talks), 2 its first video frame (a
     * video call talks), 6 it went offline.
     */
    @Override
    public void onMediaEvent(int event, Object... data) {
        Handler handler = mHandler;
        if (handler == null) return;
        // USER_JOINED starts a voice call only; a video call waits for its first decoded frame,
        // which also carries the remote user id in data[0].
        if (event == MediaCode.MediaManager.USER_JOINED && isVoice) {
            handler.sendEmptyMessage(MSG_TALK);
        } else if (event == MediaCode.MediaManager.FIRST_REMOTE_VIDEO_DECODED) {
            handler.sendMessage(handler.obtainMessage(MSG_RENDERERVIEW, data[0]));
        } else if (event == MediaCode.MediaManager.OFF_LINE) {
            handler.sendEmptyMessage(MSG_HANGUP);
        }
    }

    /**
     * Agora signal events of this channel: 2 the join result, 6/7/11 the call or channel ended.
     */
    @Override
    public void onSignalEvent(int event, Object... data) {
        Handler handler = mHandler;
        if (handler == null) return;
        // data[0] is the join result and data[1] the channel name, so joins of other channels are
        // ignored.
        if (event == MediaCode.SignalManager.JOIN_CHANNEL && channel != null && channel.equals(data[1])) {
            if ((boolean) data[0]) {
                handler.sendMessage(handler.obtainMessage(MSG_JOIN_MEDIA, channel));
            } else {
                handler.sendEmptyMessage(MSG_HANGUP);
            }
        } else if (event == MediaCode.SignalManager.PEER_LEAVE || ((event == MediaCode.SignalManager.INVITE_END || event == MediaCode.SignalManager.CHANNEL_LEAVE) && channel != null && channel.equals(data[0]))) {
            handler.sendEmptyMessage(MSG_HANGUP);
        }
    }

    @Override
    public void onCallStateRinging() {
        hangup();
    }

    @Override
    public void onShutdown() {
        hangup();
    }

    @Override
    public void OnBeforeCallIng(int callType, JCCallItem item) {
    }

    @Override
    public void OnPeerCallIng(int callType, JCCallItem item) {
    }

    /**
     * 呼入本地接听，通话开始
     */
    @Override
    public void OnCallInLocalAnswer(int callType, JCCallItem item) {
        Handler handler = mHandler;
        // Posts to the main thread; dropped once the screen is destroyed.
        if (handler != null) handler.sendMessage(handler.obtainMessage(MSG_JP_TALK, item));
    }

    @Override
    public void OnCallOutRemoteAnswer(int callType, JCCallItem item) {
    }

    @Override
    public void OnCallTalk(int callType, JCCallItem item) {
    }

    @Override
    public void OnCallFinish(int callType, int errCode, JCCallItem item) {
        Handler handler = mHandler;
        // Canvas cleanup and hangup both happen in handleMessage.
        if (handler != null) handler.sendEmptyMessage(MSG_JP_FINISH);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().setInVideoCall(false);
        // A null handler means onCreate stopped early and nothing else was set up.
        if (mHandler == null) {
            return;
        }
        // Drops the ring timeout and queued ticks; the null handler also stops late callbacks.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        stopRing();
        if (timing != null) {
            timing.shutdownNow();
        }
        PhoneStateReceiver.unRegisterPhoneStateReceiver(this);
        unregisterReceiver(mReceiver);
        if ("agora".equals(mVendor)) {
            signalManager.setSignalListener(null);
            rtcEngineManager.setMediaListener(null);
            rtcEngineManager.destoryRtcEngine();
        } else if ("juphoon".equals(mVendor)) {
            JCManager.getInstance().mediaDevice.stopCamera();
            JCManager.getInstance().removeCallBack();
        }
    }

    /**
     * The watch cancelled this call: acts only on its own ticket and IMEI.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ticket = intent.getStringExtra("channel");
            String imei = intent.getStringExtra("imei");
            // The holder's IMEI is compared because the broadcast names the watch by IMEI; the
            // toast shows only while the call has not started talking.
            if (ticket != null && ticket.equals(channel) && imei != null && imei.equals(mHolder.getImei())) {
                if (!isTalking) {
                    ToastUtil.show(context, R.string.call_peer_cancel);
                }
                hangup();
            }
        }
    };
}
