/*
 * Turns an incoming push payload, a map of string fields, into local reactions for the logged-in
 * user: system notifications, in-app broadcasts, activity launches, video or voice call signalling
 * and stored message records. handleChatMsg is the single entry point: it decodes the "cmd" field
 * into a PushMessageType, finds the watch holder in the local database and then dispatches on
 * whether the holder's device type supports messages. Every notification goes through a
 * notifyToStartMain overload into showNotification, which always posts under notification id 0.
 * Alarm sounds go through playVoice, which checks the quiet-hours window and the mute settings
 * before playSOS. The class keeps no fields; all shared state lives in the App singleton,
 * DBHelper, SignalManager and JCManager.
 */
package com.vellebex.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.VellebexLogUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.Utility;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.AppSetting;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.SOSDialogActivity;
import com.vellebex.watch.ui.SOSDialogNoAddressActivity;
import com.vellebex.watch.ui.chat.AmrManager;
import com.vellebex.watch.ui.video.IncomingVideoCallActivity;
import com.vellebex.watch.ui.video.SignalManager;
import com.vellebex.watch.ui.video.juphoon.JCManager;
import com.vellebex.watch.ui.video.juphoon.JuphoonSignalListener;
import com.vellebex.watchfamily.R;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class PushMsgUtils {
    public static void handleChatMsg(Context context, Map<String,String> data) {
        // A missing or non-numeric "cmd" is passed to forValue as 0; only a code that maps to
        // UNRECOGNIZED stops processing here.
        PushMessageType type = PushMessageType.forValue(StringUtil.toInt(data.get("cmd"), 0));
        LogUtil.d("ceshi->" + data);
        if (type == PushMessageType.UNRECOGNIZED) {
            LogUtil.d("无效的推送消息类型->" + data.get("cmd"));
            return;
        }
        // Without a logged-in user nothing happens: no database lookup, notification or broadcast.
        // The call branches below also need the user's mobile number as their login account.
        User user = App.getInstance().getUser_2();
        if (user == null) {
            LogUtil.w("当前用户没有登录");
            return;
        }
       // The holder id comes from "holderId" and falls back to "from_key" only when the first is
       // missing, unparsable or 0; for example {"from_key":"42"} resolves holder 42.
       long holderId= StringUtil.toLong(data.get("holderId"), 0);
        if (holderId==0) {
            holderId = StringUtil.toLong(data.get("from_key"), 0);
        }
        HolderInfo holderInfo=DBHelper.getHolderById(holderId);
        String notification=data.get("notification");
        String title=null;
        String body=null;
        // The optional "notification" field is a JSON string with "body" and "title". A missing
        // body key throws and leaves both null. If body is present but title is missing, body is
        // kept and title stays null. Either exception is only printed.
        if(null!=notification){
            try {
                JSONObject obj = new JSONObject(notification);
                if(null!=obj.getString("body")){
                    body = obj.getString("body");
                    title=obj.getString("title");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The display name prefers the payload's "name" and otherwise uses the stored holder's
        // name. It is computed before the holderInfo check, which is why it guards against null.
        String holderName = data.get("name");
        if (TextUtils.isEmpty(holderName) && holderInfo != null) {
            holderName = holderInfo.getHolderName();
        }
        // Every branch below dereferences holderInfo, so a holder not in the local database ends
        // handling silently.
        if (holderInfo == null) {
            return;
        }
        // The device type chooses between two dispatch tables. Types with no messaging support
        // take this switch; the else branch formats texts from holderName and stores most messages
        // in the database.
        if (!DeviceAdapter.hasMsg(holderInfo.getDevicetype())){
            LogUtil.d("智能设备推送消息处理");
            switch (type) {

                // The album refresh uses a global Context broadcast, unlike the
                // LocalBroadcastManager intents further down, so only receivers registered with a
                // Context will get it.
                case TYPE_TAKEPIC://拍照广播刷新APP相册
                    Intent intent = new Intent();
                    intent.setAction("com.vellebex.watchfamily.intent.action.TK_PIC");
                    context.sendBroadcast(intent);
                    Log.d("REFRESHPIC", "刷新相册推送广播已发送");
                    notifyToStartMain(context, type,holderId,holderName);
                    MainTabActivity mainTabActivity = (MainTabActivity) App.getInstance().getActivity(MainTabActivity.class);
                    // The chat is marked unread unless the main tab activity exists, has a current
                    // holder, shows the chat fragment and that holder is this one. If the user is
                    // already reading this holder's chat, no badge is set.
                    if (mainTabActivity == null || mainTabActivity.getCurrentHolder() == null || !mainTabActivity.isChatFragmentVisible() || mainTabActivity.getCurrentHolder().getHolderId() != holderId){
                        NotificationCenter.markUnreadChat(holderId);
                    }
                    AmrManager.getManager(context).getChatMsgList(String.valueOf(holderId));
                    break;
                // Title and text come from the payload's notification JSON, so a push without that
                // JSON posts a notification with null title and text.
                case TYPE_CHAT_MSG://收到新消息或不是普通消息指令
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    notifyToStartMain(context, PushMessageType.TYPE_CHAT_MSG,title, body,holderId);
                    MainTabActivity mainTabActivity1 = (MainTabActivity) App.getInstance().getActivity(MainTabActivity.class);
                    if (mainTabActivity1 == null || mainTabActivity1.getCurrentHolder() == null || !mainTabActivity1.isChatFragmentVisible() || mainTabActivity1.getCurrentHolder().getHolderId() != holderId){
                        NotificationCenter.markUnreadChat(holderId);
                    }
                    break;
                // For these alert types the title comes from getNotifyTitle and the text is the
                // payload body. The TYPE_MSG_DEV_UD_* and fall types are not listed there, so they
                // get its default title.
                case TYPE_OPEN_LOW_POWER:
                    notifyToStartMain(context, PushMessageType.TYPE_OPEN_LOW_POWER,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_CLOSE_LOW_POWER:
                    notifyToStartMain(context, PushMessageType.TYPE_CLOSE_LOW_POWER,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_MSG_DEV_UD_SIT_LONG:
                    notifyToStartMain(context, PushMessageType.TYPE_MSG_DEV_UD_SIT_LONG,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_MSG_DEV_UD_MEDENICE_HINT:
                    notifyToStartMain(context, PushMessageType.TYPE_MSG_DEV_UD_MEDENICE_HINT,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_MSG_DEV_UD_ALARM:
                    notifyToStartMain(context, PushMessageType.TYPE_MSG_DEV_UD_ALARM,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_MSG_DEV_UD_FALL_ALERT:
                    notifyToStartMain(context, PushMessageType.TYPE_MSG_DEV_UD_FALL_ALERT,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_MSG_FALL_ALERT:
                    notifyToStartMain(context, PushMessageType.TYPE_MSG_FALL_ALERT,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_MSG_DEV_UD_S0S_NUMBER:
                    notifyToStartMain(context, PushMessageType.TYPE_MSG_DEV_UD_S0S_NUMBER,getNotifyTitle(context, type), body,holderId);
                    break;
                case TYPE_MSG_DEV_UD_STEP:
                    notifyToStartMain(context, PushMessageType.TYPE_MSG_DEV_UD_STEP,getNotifyTitle(context, type), body,holderId);
                    break;
                // SOS on these devices first makes position screens refresh for this holder, then
                // sounds the alarm through playVoice. It then opens the no-address SOS dialog with
                // only the holder id, and refreshes chat messages.
                case TYPE_SOS:
                    Intent intentSO = new Intent();
                    intentSO.setAction("com.vellebex.watchfamily.intent.action.REFRESH_POSITION");
                    intentSO.putExtra("current_holder", holderInfo);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentSO);
                    playVoice(context);
                    Intent intent1 = new Intent(context, SOSDialogNoAddressActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("holderId",holderId);
                    context.startActivity(intent1);
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    break;
                // These three types fall through to one device-list refresh and post no
                // notification.
                case TYPE_UNBOUND:
                case TYPE_ADMIN_DELTE:
                case TYPE_REAL_NAME_AUTHENTICATION://取消关注,主要是刷新设备列表
                    sendBroadcast2RefreshDeviceList(context);
                    break;
                // The notification is posted before the local broadcast that gives position
                // screens the holder to refresh.
                case TYPE_CURRENT_POSITION:
                    notifyToStartMain(context, PushMessageType.TYPE_CURRENT_POSITION,getNotifyTitle(context, type), body,holderId);
                    Intent intentPosition = new Intent();
                    intentPosition.setAction("com.vellebex.watchfamily.intent.action.REFRESH_POSITION");
                    intentPosition.putExtra("current_holder", holderInfo);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentPosition);
                    break;
                // For the "agora" vendor this only makes sure SignalManager is logged in with the
                // user's mobile number and sets the call type to incoming video; no screen is
                // opened here. Other vendors ignore this type.
                case TYPE_INVITE_VIDEO:
                    LogUtil.i("收到邀请视频通话通知");
                    LogUtil.i("收到邀请视频通话通知 厂商:" + DeviceAdapter.getVendor(holderInfo.getDevicetype()));
                    if (DeviceAdapter.getVendor(holderInfo.getDevicetype()).equals("agora")) {
                        if (!SignalManager.getInstance().isLoggedIn()) {
                            LogUtil.i("准备登录声网信令系统");
                            SignalManager.getInstance().login(user.getMobile());
                        }
                        SignalManager.getInstance().setCallType(SignalManager.CallType.INCOMING_VIDEO_CALL);
                    }
                    break;
                // The channel name comes from the "channel" key; the Juphoon cancel below reads
                // "videoId" instead. Type 0 makes cancelVideo send the video-cancel action.
                case TYPE_CANCEL_VIDEO:
                    LogUtil.i("收到取消视频通话通知");
                    logToFile(holderInfo.imei, user.getMobile(), "收到取消视频通话通知");
                    cancelVideo(context, 0, data.get("channel"), holderInfo.getImei());
                    break;
                // Juphoon accounts use "+" where the user's mobile contains "$". The payload's
                // "videoId" serves as the call channel and the holder's IMEI as the device
                // account.
                case TYPE_INVITE_JUPHOON_VIDEO:
                    LogUtil.i("收到邀请视频通话通知");
                    LogUtil.i("收到邀请视频通话通知 厂商:" + DeviceAdapter.getVendor(holderInfo.getDevicetype()));
                    if (DeviceAdapter.getVendor(holderInfo.getDevicetype()).equals("juphoon")) {
                        LogUtil.i("准备登录菊风系统 厂商");
                        // 菊风账号中不使用"$"，替换为"+"
                        String juphoonAccount = user.getMobile().replace("$", "+");
                        logToFile(holderInfo.imei, juphoonAccount, "收到邀请菊风视频通话  准备登录");
                        loginJCAndJump(context, juphoonAccount, data.get("videoId"), holderInfo.imei);
                    }
                    break;
                case TYPE_CANCEL_JUPHOON_VIDEO:
                    LogUtil.i("收到取消视频通话通知");
                    logToFile(holderInfo.imei, user.getMobile(), "收到取消视频通话通知");
                    cancelVideo(context, 0, data.get("videoId"), holderInfo.getImei());
                    break;
                // Unlike the video invite, the voice invite does not check the vendor: it always
                // logs SignalManager in when needed and sets the incoming VoIP call type.
                case TYPE_INVITE_VOICE:
                    LogUtil.i("收到邀请语音通话通知");
                    if (!SignalManager.getInstance().isLoggedIn()) {
                        LogUtil.i("准备登录声网信令系统");
                        SignalManager.getInstance().login(user.getMobile());
                    }
                    SignalManager.getInstance().setCallType(SignalManager.CallType.INCOMING_VOIP_CALL);
                    break;
                case TYPE_CANCEL_VOICE:
                    LogUtil.i("收到取消语音通话通知");
                    cancelVideo(context, 1, data.get("channel"), holderInfo.getImei());
                    break;

                // Any other type is handled like a chat message: the chat list is fetched, a
                // notification is posted under TYPE_CHAT_MSG with the payload title and body, and
                // the unread badge follows the same visibility rule.
                default:
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));//接受消息指令也请求聊天消息列表
                    notifyToStartMain(context, PushMessageType.TYPE_CHAT_MSG,title, body,holderId);
                    // This is an assignment, not a declaration, because mainTabActivity1 was
                    // declared in the TYPE_CHAT_MSG case and a switch block is one scope.
                    mainTabActivity1 = (MainTabActivity) App.getInstance().getActivity(MainTabActivity.class);
                    if (mainTabActivity1 == null || mainTabActivity1.getCurrentHolder() == null || !mainTabActivity1.isChatFragmentVisible() || mainTabActivity1.getCurrentHolder().getHolderId() != holderId){
                        NotificationCenter.markUnreadChat(holderId);
                    }
                    break;
            }
        }else {
            // On message-capable devices a chat push builds its text from holderName through
            // getNotifyContent, sets the unread badge by the same visibility rule and then fetches
            // the chat list. Chat pushes are never stored as push messages.
            if (type==PushMessageType.TYPE_CHAT_MSG){
                LogUtil.i("功能机语聊消息");
                notifyToStartMain(context, type, holderId, holderName);
                MainTabActivity mainTabActivity = (MainTabActivity) App.getInstance().getActivity(MainTabActivity.class);
                if (mainTabActivity == null || mainTabActivity.getCurrentHolder() == null || !mainTabActivity.isChatFragmentVisible() || mainTabActivity.getCurrentHolder().getHolderId() != holderId){
                    NotificationCenter.markUnreadChat(holderId);
                }
                AmrManager.getManager(context).getChatMsgList(String.valueOf(holderId));
            }else {
                // The default text is formatted once for all cases below, including those that use
                // payload fields instead. Types with no case here post nothing but still reach the
                // save check after the switch.
                String notificaContent = getNotifyContent(context, type, holderName);
                switch (type) {
                    case TYPE_TAKEPIC:
                        Intent intentPic = new Intent();
                        intentPic.setAction("com.vellebex.watchfamily.intent.action.TK_PIC");
                        context.sendBroadcast(intentPic);
                        Log.d("REFRESHPIC", "刷新相册推送广播已发送");
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                    // A non-empty "msg" wins. Only when "msg" is empty and the notification JSON
                    // has a body are the JSON title and body used. With both empty the call
                    // receives the empty "msg".
                    case TYPE_SYSTEM_MSG:
                        String strMsg = data.get("msg");
                        if (StringUtil.isEmpty(strMsg) && !StringUtil.isEmpty(body)){
                            notifyToStartMain(context, type,title, body,holderId);
                        }else {
                            notifyToStartMain(context, type, strMsg, holderId);
                        }
                        break;
                    case TYPE_APPLY_FOLLOW:
                        // The request text is filled with two values: the requester's mobile from
                        // "frmobile" and the holder name.
                        notifyToStartMain(context, type, String.format(context.getString(R.string.message_apply_attention_you), data.get("frmobile"),holderName), holderId);
                        break;
                    case TYPE_INVITE_FOLLOW:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                    case TYPE_ADMIN_AGREE_ATTENTION:
                        LogUtil.d("收到推送：管理员同意关注," + type);
                        notifyToStartMain(context, type, notificaContent, holderId);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                    case TYPE_ADMIN_REFUSE_ATTENTION:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                    // Holder id -1 goes into the notification intent, so tapping it selects no
                    // particular holder.
                    case TYPE_ADMIN_DELTE://取消关注,主要是刷新设备列表
                        notifyToStartMain(context, type, notificaContent, -1);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                    // Here SOS sends the same position refresh, but handleSos opens the full SOS
                    // dialog with address and coordinates from the payload.
                    case TYPE_SOS:
                        Intent intentSos = new Intent();
                        intentSos.setAction("com.vellebex.watchfamily.intent.action.REFRESH_POSITION");
                        intentSos.putExtra("current_holder", holderInfo);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentSos);
                        handleSos(context, data);
                        break;
                    // Only no-power and fence-exit alerts also sound the alarm; playVoice still
                    // respects quiet hours and mute settings.
                    case TYPE_NO_POWER:
                        playVoice(context);
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                    case TYPE_ELECTRIC:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                    case TYPE_RANGE_OUT:
                        playVoice(context);
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                    // The notification text is the raw "address" field, with the title from
                    // getNotifyTitle's default.
                    case TYPE_CALL_POSITION:
                        notifyToStartMain(context, type, data.get("address"), holderId);
                        break;
                    case TYPE_CURRENT_POSITION:
                        notifyToStartMain(context, type, data.get("msg"), holderId);
                        break;
                    case TYPE_TRACK_LOCATION:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        Intent intent = new Intent();
                        intent.setAction("com.vellebex.watchfamily.intent.action.REFRESH_POSITION");
                        intent.putExtra("current_holder", holderInfo);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                    case TYPE_POWEROFF_POSITION:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                    case TYPE_PHONE_MONEY:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                    case TYPE_OPEN_LOW_POWER:
                        notifyToStartMain(context, PushMessageType.TYPE_OPEN_LOW_POWER, getNotifyTitle(context, type), body, holderId);
                        break;
                    case TYPE_CLOSE_LOW_POWER:
                        notifyToStartMain(context, PushMessageType.TYPE_CLOSE_LOW_POWER, getNotifyTitle(context, type), body, holderId);
                        break;
                    case TYPE_RANGE_ENTER:
                        notifyToStartMain(context, type, data.get("msg"), holderId);
                        break;
                    // After notifying, a local REFRESH_RECORD broadcast tells open screens to
                    // reload recordings.
                    case TYPE_RECORD:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        Intent intent1 = new Intent();
                        intent1.setAction("com.vellebex.watchfamily.intent.action.REFRESH_RECORD");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                        break;

                    case TYPE_FALL_OFF:
                        notifyToStartMain(context, type, notificaContent, holderId);
                        break;
                }
                // Each type passing needSaveMessage is saved with the payload body and marks the
                // holder as having unread messages. For example, TYPE_SOS is saved, while
                // TYPE_APPLY_FOLLOW only shows its notification.
                if (PushMsgUtils.needSaveMessage(type)) {
                    savePushMessage(type, data,body);
                    NotificationCenter.markUnreadMsg(holderId);
                }
            }

        }

    }

    /**
     * Brings the Juphoon client to the logged-in state and then opens the incoming video call
     * screen. If already logged in (state 3) it opens the screen at once; otherwise it starts a
     * login and opens the screen from the onLogin callback. channel is the call id and
     * deviceAccount the watch IMEI, which also feeds the video log.
     */
    private static void loginJCAndJump(Context context, String juphoon, String channel, String deviceAccount) {
        // The client is created lazily on the first invite, so every later line can read client.
        if (JCManager.getInstance().client == null) {
            JCManager.getInstance().initialize(context, "YOUR_JUPHOON_APP_KEY");
            LogUtil.i("初始化菊风SDK");
            logToFile(deviceAccount, juphoon, "初始化菊风SDK");
        }
        // 状态3：已登录
        if (JCManager.getInstance().client.getState() == 3) {
            LogUtil.i("账号已登录 直接跳转");
            logToFile(deviceAccount, juphoon, "账号已登录 直接跳转");
            // The intent is started from the application context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required. The extras tell IncomingVideoCallActivity the
            // channel, the device to answer, the vendor and the call type.
            Intent intent = new Intent();
            intent.setClass(App.getInstance(), IncomingVideoCallActivity.class);
            intent.putExtra("channel", channel);
            intent.putExtra("type", 0);
            intent.putExtra("invitee", deviceAccount);
            intent.putExtra("vendor", "juphoon");
            intent.putExtra("callType", SignalManager.CallType.INCOMING_VIDEO_CALL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logToFile(deviceAccount, juphoon, "channel:" + channel + ",type:0" + ",invitee" + deviceAccount + ",vendor:juphoon,callType:" + SignalManager.CallType.INCOMING_VIDEO_CALL);
            // An invite that arrives during a video call is logged but not shown.
            if (!App.getInstance().isInVideoCall()) {
                App.getInstance().startActivity(intent);
                LogUtil.i("执行跳转来电界面");
                logToFile(deviceAccount, juphoon, "执行跳转来电界面");
            }
        } else {
            // Login is attempted only when a user with a non-zero id is stored; the listener below
            // is registered either way.
            if (App.getInstance().getUser_2() != null && App.getInstance().getUser_2().getId() != 0) {
                LogUtil.i("菊风登录账号：" + juphoon);
                // As for an outgoing call, the password is the last 8 characters of the IMEI.
                JCManager.getInstance().login(juphoon, deviceAccount.substring(deviceAccount.length() - 8), null, null);
                logToFile(deviceAccount, juphoon, juphoon + "账号登录");
            }
            // onLogin builds the same incoming-call intent as the already-logged-in path and
            // starts it unless a video call is active. The logout and state-change callbacks do
            // nothing.
            JCManager.getInstance().setJuphoonSignalCallBack(new JuphoonSignalListener() {
                @Override
                public void onLogin(boolean success, int reason) {
                    logToFile(deviceAccount, juphoon, juphoon + "账号已登录 直接跳转");
                    Intent intent = new Intent();
                    intent.setClass(App.getInstance(), IncomingVideoCallActivity.class);
                    intent.putExtra("channel", channel);
                    intent.putExtra("invitee", deviceAccount);
                    intent.putExtra("type", 0);
                    intent.putExtra("vendor", "juphoon");
                    intent.putExtra("callType", SignalManager.CallType.INCOMING_VIDEO_CALL);
                    logToFile(deviceAccount, juphoon, "channel:" + channel + ",type:0" + ",invitee" + deviceAccount + ",vendor:juphoon,callType:" + SignalManager.CallType.INCOMING_VIDEO_CALL);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!App.getInstance().isInVideoCall()) {
                        App.getInstance().startActivity(intent);
                        LogUtil.i("执行跳转来电界面");
                        logToFile(deviceAccount, juphoon, "执行跳转来电界面");
                    }
                }

                @Override
                public void onLogOut(int reason) {
                }

                @Override
                public void onClientStateChange(int oldState, int newState) {
                }
            });
            LogUtil.i("登录菊风账号");
        }


    }


    /**
     * If the main tab activity is in front, a local REFRESH_DEVICE_LIST broadcast lets it reload.
     * Otherwise it is brought forward by starting it with clear-top and single-top flags; NEW_TASK
     * allows a start from a non-activity context.
     */
    private static void sendBroadcast2RefreshDeviceList(Context context) {
        if (MainTabActivity.class.getName().equals(Utility.getRunningActivityName(context))) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.vellebex.watchfamily.intent.action.REFRESH_DEVICE_LIST"));
        } else {
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Posts a notification with the type's standard title and a caller-supplied text. setFlags
     * replaces the flag added just before, so the tap intent carries SINGLE_TOP plus the CLEAR_TOP
     * added in showNotification, with the holder id and type as extras.
     */
    private static void notifyToStartMain(Context context, PushMessageType type, String message, long holderId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("holderId", holderId);
        intent.putExtra("push_message_type", type);
        showNotification(context, getNotifyTitle(context, type), message, intent);
    }
    /**
     * Variant for callers that supply both title and text, usually from the payload's notification
     * JSON. After setFlags, the intent carries CLEAR_TOP only.
     */
    private static void notifyToStartMain(Context context, PushMessageType type, String title,String message, long holderId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("holderId", holderId);
        intent.putExtra("push_message_type", type);
        showNotification(context, title, message, intent);
    }

    /**
     * Variant that builds both texts from the type: the title from getNotifyTitle and the body
     * from getNotifyContent filled with holderName. Flags end as in the first overload.
     */
    private static void notifyToStartMain(Context context, PushMessageType type, long holderId, String holderName) {

        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("holderId", holderId);
        intent.putExtra("push_message_type", type);
        String notificaContent = getNotifyContent(context, type, holderName);
        showNotification(context, getNotifyTitle(context, type), notificaContent, intent);
    }

    /**
     * Inside the quiet-hours window nothing plays. When the app's own mute setting is on, the
     * alarm still plays after setVoice raises the media volume. Otherwise it plays only if the
     * phone itself is not muted.
     */
    private static void playVoice(Context context) {
        if (!isNotPlayVoice()) {
            if (AppSetting.isAppMuted()) {
                LogUtil.d("静音播放SOS通知音");
                setVoice(context);
                playSOS(context);
            } else {
                LogUtil.d("播放SOS通知音");
                if (!CommonUtils.isPhoneMute(context)) {// 手机静音不播放通知音
                    playSOS(context);
                }
            }
        }
    }

    /**
     * Sounds the alarm and opens SOSDialogActivity with a PushMessage built from the payload under
     * "message_data". The holder id here comes only from "holderId", so a payload with only
     * "from_key" gives 0.
     */
    private static void handleSos(Context context, Map<String, String> data) {
        playVoice(context);
        Intent intent = new Intent(context, SOSDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        PushMessage pushMessage = new PushMessage();
        pushMessage.setType(PushMessageType.TYPE_SOS_VALUE);
        pushMessage.setName(data.get("name"));
        pushMessage.setAddress(data.get("address"));
        pushMessage.setDate(data.get("datatime"));
        pushMessage.setLatitude(data.get("latitude"));
        pushMessage.setMessageId(StringUtil.toLong(data.get("logMessageId"), 0));
        pushMessage.setLongitude(data.get("longitude"));
        pushMessage.setHolderId(StringUtil.toLong(data.get("holderId"), 0));
        bundle.putSerializable("message_data", pushMessage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Builds and posts the one app notification. CLEAR_TOP is added to every tap intent before it
     * is wrapped.
     */
    private static void showNotification(Context context, String title, String message, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and a single notify id of 0 mean that each new push replaces the previous
        // notification, and its tap intent takes the new extras; FLAG_ONE_SHOT fires it only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Every push shares the same channel id from resources, so one channel's sound and
        // importance settings apply to all of them.
        String CHANNELID = context.getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel takes the current title, or the generic title when there is none, as its
            // display name. Once a channel exists, Android keeps its settings and later calls
            // change little beyond the name.
            final NotificationChannel defaultIncomingMessagesChannel = new NotificationChannel(CHANNELID, !TextUtils.isEmpty(title) ? title : context.getString(R.string.notification_move_switch), NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(defaultIncomingMessagesChannel);
            }
        }
        NotificationCompat.Builder noBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the builder is bound to the channel. Because the notify id is always
            // 0 and setOnlyAlertOnce is set, a push that replaces a notification still showing
            // updates it silently without a new sound.
            noBuilder = new NotificationCompat.Builder(context,CHANNELID)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(CHANNELID)
                    .setAutoCancel(true)
                    .setLights(Color.RED, 1, 1)
                    .setOnlyAlertOnce(true)
                    .setSound(soundUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent);
        } else {
            // Before Android O there are no channels; the same priority, sound and light settings
            // are applied directly to the notification.
            noBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setLights(Color.RED, 1, 1)
                    .setOnlyAlertOnce(true)
                    .setSound(soundUri)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent);
        }
        Notification notification = noBuilder.build();
        // Id 0 means only the newest push is visible; earlier ones are overwritten, not stacked.
        manager.notify(0, notification);
    }

    /**
     * Copies the payload fields into a PushMessage and stores it through DBHelper. Numeric ids
     * that are missing or unparsable become 0.
     */
    private static void savePushMessage(PushMessageType type, Map<String, String> data, String body) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.setAddress(data.get("address"));
        String dataTime = data.get("datatime");
        // Without a "datatime" field the record gets the current time as "yyyy-MM-dd HH:mm:ss", so
        // every saved message has a date.
        if (TextUtils.isEmpty(dataTime)) {
            pushMessage.setDate(StringUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            pushMessage.setDate(dataTime);
        }
        pushMessage.setLatitude(data.get("latitude"));
        pushMessage.setLongitude(data.get("longitude"));
        pushMessage.setName(data.get("name"));
        pushMessage.setSim(data.get("sim"));
        pushMessage.setAdminMobile(data.get("frmobile"));
        pushMessage.setMemberMobile(data.get("tomobile"));
        pushMessage.setHolderId(StringUtil.toLong(data.get("holderId"), 0));
        pushMessage.setMessageId(StringUtil.toLong(data.get("logMessageId"), 0));
        pushMessage.setTapeurl(data.get("tapeurl"));
        pushMessage.setFullTapUrl(data.get("fullTtapUrl"));
        // New records start unread (0). The text is the body from the notification JSON, not the
        // payload's "msg" field.
        pushMessage.setRead(0);
        pushMessage.setType(type.getValue());
        pushMessage.setMsg(body);
        LogUtil.e("pushMessage:" + pushMessage.toString());
        DBHelper.savePushMessage(pushMessage);

    }

    /**
     * Returns true when the quiet-hours setting is on and the current hour and minute fall inside
     * the stored "HH:mm-HH:mm" window. Any malformed setting returns false, so sounds play.
     */
    private static boolean isNotPlayVoice() {
        if (AppSetting.isAppDisturb()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            String appDisturbTime = AppSetting.getAppDisturbTime();
            // The setting must split into exactly two parts on "-"; "22:00-07:00" gives "22:00"
            // and "07:00".
            String[] split = appDisturbTime.split("-");
            if (split.length != 2) {
                return false;
            }
            int[] arrOne = createTimeArray(split[0]);
            int[] arrTwo = createTimeArray(split[1]);
            if (arrOne == null || arrTwo == null) {
                return false;
            }
            // Equal start and end, such as "08:00-08:00", mean quiet all day.
            if (intEquals(arrOne, arrTwo)) {
                return true;
            }
            int[] today = new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
            // A start at or after the end is an overnight window, matched when now is after the
            // start or before the end: with 22:00-07:00, 23:30 and 06:00 are quiet, while 12:00 is
            // not. Otherwise the window lies within one day and both bounds must hold: with
            // 12:00-14:00, 13:00 is quiet. Both bounds are inclusive.
            if (compareTimeArray(arrOne, arrTwo)) {
                return compareTimeArray(today, arrOne) || compareTimeArray(arrTwo, today);
            } else {
                return compareTimeArray(today, arrOne) && compareTimeArray(arrTwo, today);
            }
        }
        return false;
    }

    /**
     * Compares element by element. The same reference or the same length and values are equal.
     * Both arguments must be non-null.
     */
    private static boolean intEquals(int[] arrOne, int[] arrTwo) {
        if (arrOne == arrTwo) {
            return true;
        }
        if (arrOne.length != arrTwo.length) {
            return false;
        }
        for (int i = 0; i < arrOne.length; i++) {
            if (arrOne[i] != arrTwo[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将时间字符串转化成整型时间数组，其中第一个int表示小时，第二个int表示分
     *
     * @param time 时间字符串
     * @return int []
     */
    public static int[] createTimeArray(String time) {
        // Only "H:M" with exactly one colon is accepted; "7" or "7:00:00" returns null.
        String[] split = time.split(":");
        if (split.length != 2) {
            return null;
        }
        int[] timeArr = new int[2];
        // One leading zero is dropped before parsing, so "08" gives 8. Unparsable parts become 0
        // through the default of toInt.
        if (split[0].startsWith("0")) {
            timeArr[0] = StringUtil.toInt(split[0].substring(1, split[0].length()), 0);
        } else {
            timeArr[0] = StringUtil.toInt(split[0], 0);
        }
        if (split[1].startsWith("0")) {
            timeArr[1] = StringUtil.toInt(split[1].substring(1, split[1].length()), 0);
        } else {
            timeArr[1] = StringUtil.toInt(split[1], 0);
        }
        return timeArr;
    }

    /**
     * 比较两个时间数组，arrOne大于或等于arrTwo时返回true
     * @param arrOne 时间数组
     * @param arrTwo 时间数组
     * @return boolean
     */
    public static boolean compareTimeArray(int[] arrOne, int[] arrTwo) {
        // Hours are compared first and minutes only on equal hours; for example {7,30} against
        // {7,30} is true and {6,59} against {7,0} is false. A null array gives false.
        if (arrOne == null || arrTwo == null) {
            return false;
        }
        return arrOne[0] > arrTwo[0] || (arrOne[0] == arrTwo[0] && arrOne[1] >= arrTwo[1]);
    }

    /**
     * 铃声音量为0时将媒体音量调高
     *
     * @param context 上下文
     */
    private static void setVoice(Context context) {
        // The ring stream's maximum becomes the media stream's volume, since playSOS plays on
        // STREAM_MUSIC. This happens only when the ring volume is 0, and flags 0 show no volume
        // UI.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        LogUtil.d("当前声音：" + currentVolume + "最大声音：" + maxVolume);
        if (currentVolume == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }
    }

    /**
     * Every type except these seven is stored by handleChatMsg; the excluded ones are only shown
     * as notifications or handled as chat.
     */
    public static boolean needSaveMessage(PushMessageType type) {
        return type != PushMessageType.TYPE_CHAT_MSG && type != PushMessageType.TYPE_APPLY_FOLLOW
                && type != PushMessageType.TYPE_INVITE_FOLLOW && type != PushMessageType.TYPE_ADMIN_AGREE_ATTENTION
                && type != PushMessageType.TYPE_ADMIN_REFUSE_ATTENTION
                && type != PushMessageType.TYPE_SYSTEM_MSG && type != PushMessageType.TYPE_UNBOUND;
    }


    /**
     * Plays the alarm clip on the shared AsyncTask thread pool so the caller is not blocked.
     */
    private static void playSOS(final Context context) {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(() -> {
            // A new SoundPool is made for each alarm, allowing up to 10 streams on the media
            // stream.
            SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            int sosID = sp.load(context, R.raw.cs_alarm, 1);
            try {
                // load works asynchronously, so the thread waits 500 ms before playing. A loop
                // value of 3 repeats the clip three more times, four plays in total, at full
                // volume on both channels.
                Thread.sleep(500);
                sp.play(sosID, 1, 1, 1, 3, 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * 获取通知Title
     * @param context 上下文
     * @param type    通知类型
     * @return String
     */
    private static String getNotifyTitle(Context context, PushMessageType type) {
        // Maps a push type to its notification title resource; open and close low power share one
        // title.
        String message;
        switch (type) {
            case TYPE_SOS:
                message = context.getString(R.string.message_type_sos);
                break;
            case TYPE_ELECTRIC:
                message = context.getString(R.string.message_type_elect);
                break;
            case TYPE_RANGE_OUT:
                message = context.getString(R.string.message_type_fence);
                break;
            case TYPE_TRACK_LOCATION:
                message = context.getString(R.string.message_track_locaiton);
                break;
            case TYPE_FALL_OFF:
                message = context.getString(R.string.message_type_fallen_off);
                break;
            case TYPE_RECORD:
                message = context.getString(R.string.message_record);
                break;
            case TYPE_CHAT_MSG:
                message = context.getString(R.string.voice_chat);
                break;
            case TYPE_APPLY_FOLLOW:
                message = context.getString(R.string.message_type_apply_attention);
                break;

            case TYPE_INVITE_FOLLOW:
                message = context.getString(R.string.invite_focused);
                break;
            case TYPE_OPEN_LOW_POWER:
                message = context.getString(R.string.title_watch_low_power);
                break;
            case TYPE_CLOSE_LOW_POWER:
                message = context.getString(R.string.title_watch_low_power);
                break;
            case TYPE_TAKEPIC:
                message = context.getString(R.string.message_type_pic_uploaded);
                break;

            // Every unlisted type, including the TYPE_MSG_DEV_UD_* alerts and TYPE_SYSTEM_MSG,
            // gets this generic title.
            default:
                message = context.getString(R.string.notification_move_switch);
                break;
        }
        return message;
    }

    /**
     * 获取通知内容
     * @param context 上下文
     * @param type    通知类型
     * @param name    用户名
     * @return String
     */
    private static String getNotifyContent(Context context, PushMessageType type, String name) {
        // Fills the type's text resource with the holder name where the resource takes one. A null
        // name is formatted as the text "null".
        String message;
        switch (type) {
            case TYPE_ELECTRIC:
                message = String.format(context.getString(R.string.message_electricity_shortage), name);
                break;
            case TYPE_RANGE_OUT:
                message = context.getString(R.string.message_dence);
                break;
            case TYPE_TRACK_LOCATION:
                message = String.format(context.getString(R.string.message_location), name);
                break;
            case TYPE_FALL_OFF:
                message = String.format(context.getString(R.string.message_fall_off), name);
                break;
            case TYPE_CHAT_MSG:
                message = String.format(context.getString(R.string.chat_message_notice), name);
                break;
            case TYPE_RECORD:
                message = String.format(context.getString(R.string.message_record_message), name);
                break;
            case TYPE_INVITE_FOLLOW:
                message = String.format(context.getString(R.string.message_apply_you), name);
                break;
            case TYPE_ADMIN_AGREE_ATTENTION:
                message = context.getResources().getString(R.string.message_admin_agree);
                break;
            case TYPE_ADMIN_REFUSE_ATTENTION:
                message = context.getResources().getString(R.string.message_admin_refuse);
                break;
            case TYPE_CURRENT_POSITION:
                message = context.getResources().getString(R.string.message_call_location);
                break;
            case TYPE_POWEROFF_POSITION:
                message = String.format(context.getString(R.string.message_no_power), name);
                break;
            case TYPE_PHONE_MONEY:
                message = context.getResources().getString(R.string.message_phone_money);
                break;
            case TYPE_SOS:
                message = String.format(context.getString(R.string.message_send_sos), name);
                break;
            case TYPE_ADMIN_DELTE:
                message = String.format(context.getString(R.string.message_frie_attention), name);
                break;
            case TYPE_OPEN_LOW_POWER:
                message = String.format(context.getString(R.string.str_open_low_power), name);
                break;
            case TYPE_CLOSE_LOW_POWER:
                message = String.format(context.getString(R.string.str_close_low_power), name);
                break;
            case TYPE_TAKEPIC:
                message = String.format(context.getString(R.string.message_pic_upload), name);
                break;
            // Unlisted types return the name itself; for example TYPE_UNBOUND yields just the
            // holder name as the text.
            default:
                message = name;
        }
        return message;
    }

    /**
     * Opens the incoming call screen for a channel and invitee. Nothing opens while a video or
     * voice call is active or when the channel is empty.
     */
    private static void startInComingActivity(int type, Context context, String channel, String invitee) {
        if (App.getInstance().isInVideoCall() || App.getInstance().isInVoiceCall() || TextUtils.isEmpty(channel)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, IncomingVideoCallActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("invitee", invitee);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Type 0 sends the cancel-video action and any other value sends cancel-voice. Both are global
     * broadcasts carrying the channel and the device IMEI, so the open call screen can match the
     * call it shows.
     */
    private static void cancelVideo(Context context, int type, String channel, String imei) {
        Intent intent;
        if (type == 0) {
            intent = new Intent("com.vellebex.watchfamily.intent.action.CANCEL_VIDEO");
        } else {
            intent = new Intent("com.vellebex.watchfamily.intent.action.CANCEL_VOICE");
        }
        intent.putExtra("channel", channel);
        intent.putExtra("imei", imei);
        context.sendBroadcast(intent);
    }

    /**
     * Writes a line to the video call log only when an IMEI is known; the arguments reach
     * writeVideoLog as message, user and IMEI.
     */
    public static void logToFile(String imei, String user, String s) {
        if (imei != null) {
            VellebexLogUtil.getInstance().writeVideoLog(s, user, imei);
        }
    }
}
