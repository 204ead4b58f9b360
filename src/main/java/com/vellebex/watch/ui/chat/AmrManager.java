/*
 * Keeps the local per-friend chat database in step with the server. It pulls new messages, stores
 * them, fetches voice and image files, and sends outgoing voice, image and text messages while
 * tracking their delivery state. A single instance built by getManager holds the context, the
 * main-thread handler and the map of running downloads. The listener is static and is told when a
 * message is sent, confirmed or received. Outgoing rows are inserted with state 5 and no server
 * id, then the upload and send callbacks rewrite them to 6 or 7, matching voice rows by path and
 * text-like rows by time and content. Incoming rows are saved with state 0 when a file must be
 * fetched and 2 otherwise, and updateInMessageById later sets their path, length and final state.
 */
package com.vellebex.watch.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vellebex.utils.JsonUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.ChatMsgDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.ChatMessageType;
import com.vellebex.watch.constants.MessageState;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.FileApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 与孩子聊天（发送/接收）语音的操作核心类
 */
public class AmrManager {
    /**
     * Static, so one listener serves every caller; setSendMessageListener replaces it, and each
     * notification is skipped while it is null.
     */
    private static SendMessageListener sml;
    /**
     * Static so that the static deleteMessage can reach the database, but it is only assigned when
     * getManager first builds the singleton.
     */
    private static Context mContext;
    private static AmrManager sManager;
    /**
     * Written by the GET_QINIU_TOKEN branch of SendChatMsgCallback, which also stores the same
     * value in Hawk under "uptoken".
     */
    private String token = "";//七牛token
    /**
     * Keyed by the download url, so a second download request for a url that already has a task
     * does not start another one.
     */
    private HashMap<String, DownloadTask> mTaskMap;
    private Handler mHandler;

    /**
     * Either branch binds the handler to the main looper: on the main thread the no-argument
     * Handler uses the current looper, which is the main one.
     */
    private AmrManager(Context context) {
        mTaskMap = new HashMap<>();
        mContext = context;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mHandler = new Handler();
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Double-checked locking builds the instance once. The context from the first call is kept,
     * and the context passed on any later call is ignored.
     */
    public static AmrManager getManager(Context context) {
        if (sManager == null) {
            synchronized (AmrManager.class) {
                if (sManager == null) {
                    sManager = new AmrManager(context);
                }
            }
        }
        return sManager;
    }

    /**
     * 删除该条消息
     *
     * @param user   user_id
     * @param friend friend_id
     * @param time   消息的时间
     * @return 删除是否成功
     */
    public static boolean deleteMessage(String user, String friend, long time) {
        // Rows are matched by timestamp only, so every stored message with that exact time is
        // deleted. The result is false when no database wrapper is returned or no row matched.
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, friend);
        int result = 0;
        if (db != null) {
            result = db.delete("time = ?", new String[]{String.valueOf(time)});
        }
        return result > 0;
    }

    /**
     * Image messages get a .jpg name and every other type gets .amr. For example, prefix "p" with
     * an image type gives "p_" plus the generated name plus ".jpg". The time feeds the name
     * generator, which keeps each file path distinct per message time.
     */
    static String createFilePath(String prefix, int type, long time) {
        if (type == ChatMessageType.MSG_CHAT_IMAGE_VALUE) {
            return String.format("%s_%s.jpg", prefix,
                    new AmrRecorder.DefaultAmrNameGenerator().generateName(time));
        } else {
            return String.format("%s_%s.amr", prefix,
                    new AmrRecorder.DefaultAmrNameGenerator().generateName(time));
        }
    }

    public void setSendMessageListener(SendMessageListener sml) {
        AmrManager.sml = sml;
    }

    /**
     * 根据最近的一条消息的时间戳，获取与某个好友的聊天数据
     */
    public void getChatMsgList(String friendId) {
        // The newest stored msg_id is sent as the starting point, so the server returns only what
        // came after it. An empty id is sent for an empty chat. Messages fetched here are forced
        // to type 1 by GetChatListCallback because isGen3 is false.
        final User user = App.getInstance().getUser_2();

        if (user == null) return;
        if ("0".equals(friendId)) return;
        final String userId = String.valueOf(user.getId());
        // A friend id of "0" is ignored above; a non-numeric id falls back to 0 in the request.
        String fid = String.valueOf(friendId);
        String msgId = queryFriendLastMsgId(userId, fid);
        SWHttpApi.getChatList(new GetChatListCallback(this, userId, friendId, false), user.getId(), StringUtil.toLong(friendId, 0L), msgId, 100, 1);
    }

    /**
     * Same flow as getChatMsgList, but uses the other endpoint with no paging arguments and passes
     * isGen3 true, so the server's message types are kept instead of being forced to text.
     */
    public void getChatMsgList2(String friendId) {
        final User user = App.getInstance().getUser_2();

        if (user == null) return;
        if ("0".equals(friendId)) return;
        final String userId = String.valueOf(user.getId());
        String fid = String.valueOf(friendId);
        String msgId = queryFriendLastMsgId(userId, fid);
        SWHttpApi.getChatList2(new GetChatListCallback(this, userId, friendId, true), user.getId(), StringUtil.toLong(friendId, 0L), msgId);
    }


    /**
     * Duplicate check used while importing server messages: any stored row whose time equals the
     * message time counts as already present, whatever its content, and the message is skipped. A
     * null cursor is treated as no match.
     */
    public boolean sameTime(String user, String friend, ChatMsgDTO dto) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, friend);
        String[] columns = new String[]{"msg_id", "msg"};
        String selections = "time=?";
        Cursor cursor = db.query(columns, selections, new String[]{dto.getMsgTime() + ""}, null, null);
        if (cursor == null) {
            Log.d("Repeatcursor", "没有与" + dto.getMsgTime() + "相同时间的消息");
            return false;
        }
        if (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("msg_id"));
            String msg = cursor.getString(cursor.getColumnIndex("msg"));
            Log.d("Repeatcursor", dto.getMsgId() + "time:" + dto.getMsgTime() + "     " + id + "  ===>" + msg + "");
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * 计算未读消息的条数
     *
     * @param user   user_id
     * @param friend friend_id
     * @return 未读消息的条数
     */
    public long countUnreadMsg(String user, String friend) {
        // Counts rows whose state equals MessageState.STATE_UNREAD. The cursor is only used for
        // its row count and is closed before returning.
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, friend);
        String[] columns = new String[]{"msg_id"};
        String selections = "state=?";
        Cursor cursor = db.query(columns, selections, new String[]{MessageState.STATE_UNREAD.getValue() + ""}, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 查询用户user聊天库中friend的最后一条消息ID
     */
    private String queryFriendLastMsgId(String user, String friend) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, user, friend);
        String[] columns = new String[]{"msg_id"};
        // The limit clause rides on the orderBy string. Rows come newest first, and only the first
        // row is read.
        String orderBy = "time DESC limit 2";
        Cursor cursor = db.query(columns, null, null, orderBy, null);
        String result = "";
        // An empty table gives "". A newest row with no msg_id, such as an outgoing message not
        // yet confirmed by the server, also yields "" through the null check below.
        if (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex("msg_id"));
        }
        cursor.close();
        return result == null ? "" : result;
    }

    /**
     * 下载聊天音频
     */
    public void download(ChatMsgDTO dto) {
        if (dto == null || TextUtils.isEmpty(dto.getUrl())) return;
        // A non-empty path means the file is already on disk, so no network request is made and
        // only the row is refreshed.
        String path = checkFileExists(dto);
        if (StringUtil.isEmpty(path)) {
            DownloadTask task = mTaskMap.get(dto.getUrl());
            if (task == null) {
                task = new DownloadTask(dto, mHandler, sManager);
                // The task runs on the shared AsyncTask pool and reports back through the
                // main-thread handler and the manager. It stays in the map until
                // removeDownloadTask drops its url.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                mTaskMap.put(dto.getUrl(), task);
            }
        } else {
            // The duration is stored on the dto and later converted by updateInMessageById, which
            // divides by 1000 and rounds up. For example, 2300 becomes 3.
            dto.setLength((int) AmrRecorder.getAmrDuration(path));
            LogUtil.i("文件已经下载，不需要重新下载，直接更新状态");
            updateInMessageById(dto);
        }
    }

    /**
     * 根据dto检查本地文件是否存在
     *
     * @return 本地文件路径。如果为空，说明不存在
     */
    private String checkFileExists(ChatMsgDTO dto) {
        // Returns null in three cases: no database wrapper, no stored path for the message id, or
        // a stored path whose file no longer exists.
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, dto.getFrom(), dto.getTo());
        if (db == null) return null;
        String[] columns = new String[]{"_id", "path"};
        String selections = "msg_id = ?";
        Cursor cursor = db.query(columns, selections, new String[]{dto.getMessageId()}, null, null);
        String path = "";
        if (cursor != null && cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex("path"));
        }
        if (cursor != null) cursor.close();
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (file.exists()) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * The local row is written first unless the caller has already saved it, and the listener is
     * notified before the upload starts so the message appears at once. SendFileCallback then
     * sends the chat message carrying the uploaded file's url.
     */
    public void uploadAmr(ChatMsgDTO dto, boolean androidDeviceFlag, boolean isSaved) {
        if (!isSaved) {
            saveOutMessageToDb(dto);
        }
        if (sml != null) {
            sml.onSendMessage();
        }
        SendFileCallback fileCallback = new SendFileCallback(dto, androidDeviceFlag);
        FileApi.uploadFileAsync(fileCallback, dto.getPath(), dto.getPath());
    }

    /**
     * androidDeviceFlag selects between sendChatMsg2 and sendChatMsg. The same flag is passed to
     * the callback, which uses it only if the message has to be re-uploaded.
     */
    public void sendChatMsg(ChatMsgDTO dto, boolean androidDeviceFlag, boolean isSaved) {
        if (!isSaved) {
            saveOutMessageToDb(dto);
        }
        if (sml != null) {
            sml.onSendMessage();
        }
        if (androidDeviceFlag) {
            SWHttpApi.sendChatMsg2(new SendChatMsgCallback(sManager, dto, true), dto);
        } else {
            SWHttpApi.sendChatMsg(new SendChatMsgCallback(sManager, dto, false), dto);
        }
    }

    /**
     * 保存发送的消息
     */
    private boolean saveOutMessageToDb(ChatMsgDTO dto) {
        // Direction 1 marks an outgoing row and state 5 marks it as not yet confirmed. No msg_id
        // is written, because the server id is only known after sending, so later updates find the
        // row by path or by time and content.
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, dto.getFrom(), dto.getTo());
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put("direction", 1);
        values.put("time", dto.getMsgTime());
        values.put("path", dto.getPath());
        values.put("length", dto.getLength());
        values.put("type", dto.getMsgType());
        values.put("msg", dto.getMsg());
        values.put("state", 5);
        db.insert(values);
        return true;
    }

    /**
     * 修改msgId的消息状态为：state
     */
    public void updateMessageStateById(String from, String to, String messageId, int state) {
        // This overload matches by the server message id, while the one below matches by the local
        // _id row key.
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, from, to);
        if (db == null) return;
        ContentValues values = new ContentValues();
        values.put("state", state);
        String whereClause = "msg_id = ?";
        String[] whereArgs = new String[]{messageId};
        db.update(values, whereClause, whereArgs);
    }

    public void updateMessageStateById(String from, String to, long id, int state) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, from, to);
        if (db == null) return;
        ContentValues values = new ContentValues();
        values.put("state", state);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{"" + id};
        db.update(values, whereClause, whereArgs);
    }

    /**
     * 清空sender与to的聊天记录
     *
     * @param from 用户ID
     * @param to   好友ID
     */
    public void clearMessage(String from, String to) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, from, to);
        if (db == null) return;
        // Drops the whole table for this user and friend pair rather than deleting rows.
        db.dropTable();
    }

    /**
     * 保存收到的消息
     */
    private boolean saveInMessageToDb(ChatMsgDTO dto) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, dto.getFrom(), dto.getTo());
        if (db == null) return false;

        // Only the notification types listed below carry a JSON body in msg. That body is parsed
        // into location, fence and content fields so they can be stored in their own columns.
        ChatMessageType type = dto.getChatMsgType();
        ChatMsgDTO.MessageDetail detail = null;
        if (type == ChatMessageType.MSG_SOS_POSITION//SOS定位
                || type == ChatMessageType.MSG_FENCE//围栏
                || type == ChatMessageType.MSG_ENTER_FENCE//进入围栏
                || type == ChatMessageType.MSG_SHUTDOWN//宝贝关机提醒
                || type == ChatMessageType.MSG_FALL_ALERT // 跌倒提醒
                || type == ChatMessageType.MSG_SYSTEM//系统消息
                ) {
            detail = JsonUtil.toBean(dto.getMsg(), ChatMsgDTO.MessageDetail.class);
        }
        ContentValues values = new ContentValues();
        values.put("msg_id", dto.getMessageId());
        // Direction 0 marks an incoming row.
        values.put("direction", 0);
        values.put("time", dto.getMsgTime());
        values.put("msg", dto.getMsg());
        values.put("type", dto.getMsgType());
        values.put("url", dto.getUrl());

        if (detail != null) {
            values.put("latitude", detail.getLatitude());
            values.put("longitude", detail.getLongitude());
            values.put("reportTime", detail.getReportTime());
            values.put("address", detail.getAddress());
            values.put("title", detail.getTitle());
            values.put("content", detail.getContent());
            // target is stored as 1 or 0 because the boolean is saved in an integer column.
            if (detail.isTarget()) {//圈内
                values.put("target", 1);
            } else {//圈外
                values.put("target", 0);
            }
            values.put("contentUrl", detail.getUrl());
        }
        // Voice, SOS recording and image messages start at state 0 until their file is fetched.
        // All other types are stored at state 2 straight away.
        if (type == ChatMessageType.MSG_CHAT_RECORD || type == ChatMessageType.MSG_SOS_RECORD || type == ChatMessageType.MSG_CHAT_IMAGE) {
            values.put("state", 0);
        } else {
            values.put("state", 2);
        }
        db.insert(values);
        return true;
    }

    /**
     * 修改msgId的消息状态为下载成功；设置消息path，读取path的音频时长更新到数据库
     *
     * @param dto download message
     */
    public void updateInMessageById(ChatMsgDTO dto) {
        // The final state depends on the result: no path means the download failed (state 1), an
        // image becomes unread (2), and audio becomes 4 with its length converted to whole
        // seconds. In every case the listener's onGetMessage is called afterwards.
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, dto.getFrom(), dto.getTo());
        if (db == null) return;
        ContentValues values = new ContentValues();
        if (StringUtil.isEmpty(dto.getPath())) {
            values.put("state", 1);//下载失败
        } else {
            if (dto.getMsgType() == ChatMessageType.MSG_CHAT_IMAGE_VALUE) {
                values.put("state", 2);//未读
                values.put("path", dto.getPath());
            } else {
                values.put("state", 4);//已读
                values.put("path", dto.getPath());
                // The length is rounded up, so any fraction of a second counts as a full second.
                // For example, 1001 becomes 2.
                values.put("length", (int) Math.ceil(dto.getLength() / 1000.0));
            }
        }
        String whereClause = "msg_id = ?";
        String[] whereArgs = new String[]{dto.getMessageId() + ""};
        db.update(values, whereClause, whereArgs);

        if (sml != null) {
            sml.onGetMessage();
        }
    }


    /**
     * 根据消息的路径，修改消息状态为：已发送
     */
    public void updateOutMessageByPath(ChatMsgDTO bean) {
        // The row is found by file path, which is unique per message because createFilePath builds
        // it from the message time.
        if (bean == null || StringUtil.isEmpty(bean.getPath())) return;
        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (db == null) return;
        ContentValues values = new ContentValues();
        // Only state 6 writes the server id onto the row. Any other state is stored as 7, and the
        // listener is told in both cases.
        if (bean.getState() == 6) {//发送成功
            values.put("msg_id", String.valueOf(bean.getMessageId()));
            values.put("state", 6);
        } else {
            values.put("state", 7);//发送失败
        }
        String whereClause = "path = ?";
        String[] whereArgs = new String[]{bean.getPath()};
        db.update(values, whereClause, whereArgs);
        if (sml != null) {
            sml.onSendMessageSuccess();
        }
    }


    /**
     * 根据消息的发送时间，修改消息状态为：已发送
     * 此方法用于更新文本、表情类消息
     */
    public void updateOutMessageByTimeAndMsg(ChatMsgDTO bean) {
        // Text-like rows have no file path, so they are found by send time and content. A zero
        // time or empty content could not identify a row and returns early.
        if (bean == null) return;
        if (bean.getMsgTime() == 0) return;
        if (StringUtil.isEmpty(bean.getMsg())) return;

        ChatDatabase db = ChatDbFactory.createDbWrapper(mContext, bean.getFrom(), bean.getTo());
        if (db == null) return;
        ContentValues values = new ContentValues();
        if (bean.getState() == 6) {//发送成功
            values.put("msg_id", String.valueOf(bean.getMessageId()));
            values.put("state", 6);
        } else {
            values.put("state", 7);//发送失败
        }
        String whereClause = "time = ? and msg = ?";
        String[] whereArgs = new String[]{bean.getMsgTime() + "", bean.getMsg()};
        db.update(values, whereClause, whereArgs);
        if (sml != null) {
            sml.onSendMessageSuccess();
        }
    }

    /**
     * Frees the url slot in mTaskMap so a later download request for the same url can start a new
     * task.
     */
    void removeDownloadTask(String url) {
        mTaskMap.remove(url);
        // 释放该任务
    }

    /**
     * Implemented by the chat screen. onSendMessage fires after an outgoing row is saved,
     * onSendMessageSuccess after its state is rewritten, whether it succeeded or failed, and
     * onGetMessage after an incoming row is stored or updated.
     */
    interface SendMessageListener {
        void onSendMessage();

        void onSendMessageSuccess();

        void onGetMessage();
    }

    /**
     * 发送文件的回调
     */
    private class SendFileCallback implements BaseApi.Callback {
        private ChatMsgDTO msgBean;
        /**
         * Carried along so the chat message is sent through the matching endpoint once the upload
         * finishes, and kept again if a token refresh is needed.
         */
        private boolean androidDeviceFlag;//发送消息的手机系统类型：true = android 、false ==ios

        public SendFileCallback(ChatMsgDTO dto, boolean androidDeviceFlag) {
            msgBean = dto;
            this.androidDeviceFlag = androidDeviceFlag;
        }

        @Override
        public void onFailure(Throwable throwable, ApiEnum api, Object extra) {
            LogUtil.e("发送语聊文件失败回调:" + throwable);
            String msg = throwable.getMessage();
            if (msg != null && msg.contains("401")) {
                //重新获取token
                SWHttpApi.getQiNiuToken(new SendChatMsgCallback(sManager, msgBean, androidDeviceFlag));
            } else {
                msgBean.setState(7);
                updateOutMessageByPath(msgBean);
            }
        }

        @Override
        public void onSuccess(Object result, ApiEnum api, Object extra) {
            // The upload response is JSON whose "file" entry is the remote url. It replaces msg on
            // the dto, so the chat message sent next carries the url while path still identifies
            // the local row.
            if (result == null) return;
            Map<String, Object> jsonMap = JsonUtil.json2Object(result.toString());
            String url = (String) jsonMap.get("file");
            LogUtil.d("发送语聊文件成功回调:" + url);
            msgBean.setMsg(url);
            if (androidDeviceFlag) {
                SWHttpApi.sendChatMsg2(new SendChatMsgCallback(sManager, msgBean, true), msgBean);
            } else {
                SWHttpApi.sendChatMsg(new SendChatMsgCallback(sManager, msgBean, false), msgBean);
            }
        }

    }

    /**
     * 发送聊天消息及获取七牛token的回调
     */
    class SendChatMsgCallback extends BaseApi.SampleCallback {

        private ChatMsgDTO msgBean;
        private AmrManager manager;

        private boolean androidDeviceFlag;//发送消息的手机系统类型：true = android 、false ==ios

        /**
         * One instance handles either a send result or an upload-token result, and the ApiEnum
         * value in onApiResult tells them apart.
         */
        public SendChatMsgCallback(AmrManager manager, ChatMsgDTO msgBean, boolean androidDeviceFlag) {
            this.manager = manager;
            this.msgBean = msgBean;
            this.androidDeviceFlag = androidDeviceFlag;
        }

        @Override
        public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object extra) {
            // manager is cleared after a send result, so any later delivery to this instance does
            // nothing.
            if (manager == null) {
                return;
            }
            // A null result only shows the timeout toast. When the server echoes a ChatMsgDTO, its
            // id is copied so the state update can store it as msg_id.
            if (result == null) {
                ToastUtil.show(App.getInstance(), R.string.timeout);
            } else {
                ChatMsgDTO msg = result.getObject() instanceof ChatMsgDTO ? (ChatMsgDTO) result.getObject() : null;
                if (msg != null) {
                    msgBean.setMessageId(msg.getMsgId());
                }
            }

            switch (api) {
                case SEND_CHAT_MSG:
                case SEND_CHAT_MSG2:
                    if (success) {
                        msgBean.setState(6);
                    } else {
                        msgBean.setState(7);
                    }
                    // Voice rows are matched by path, and expression, sticker, emoji and text rows
                    // by time and content.
                    ChatMessageType msgType = msgBean.getChatMsgType();
                    if (msgType == ChatMessageType.MSG_CHAT_RECORD) {
                        manager.updateOutMessageByPath(msgBean);
                    } else if (msgType == ChatMessageType.MSG_CHAT_EXPRE
                            || msgType == ChatMessageType.MSG_CHAT_STICKER
                            || msgType == ChatMessageType.MSG_CHAT_EMOJI
                            || msgType == ChatMessageType.MSG_CHAT_TEXT) {
                        manager.updateOutMessageByTimeAndMsg(msgBean);
                    }
                    if (manager != null) {
                        manager = null;
                    }
                    break;
                case GET_QINIU_TOKEN:
                    if (success) {
                        // The new token is kept in memory and saved in Hawk, then the upload is
                        // retried with a new SendFileCallback for the same message and device
                        // flag.
                        token = (String) result.getObject();
                        Hawk.put("uptoken", token);
                        SendFileCallback callback1 = new SendFileCallback(msgBean, androidDeviceFlag);
                        FileApi.uploadFileAsync(callback1, msgBean.getPath(), msgBean.getPath());
                    } else {
                        msgBean.setState(7);
                        manager.updateOutMessageByPath(msgBean);
                    }
                    break;
            }
        }
    }

    /**
     * 获取服务器返回的聊天对话
     */
    class GetChatListCallback extends BaseApi.SampleCallback {
        /**
         * user and friend select the chat database, and isGen3 decides whether the server's
         * message types are kept.
         */
        private String user;
        private String friend;
        private boolean isGen3;
        private AmrManager manager;

        public GetChatListCallback(AmrManager manager, String user, String friend, boolean isGen3) {
            this.manager = manager;
            this.user = user;
            this.friend = friend;
            this.isGen3 = isGen3;
        }

        @Override
        public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object extra) {
            if (manager == null) return;
            if (success) {
                // The result object is cast to a list of ChatMsgDTO only when the call succeeded.
                List<ChatMsgDTO> temp = (List<ChatMsgDTO>) result.getObject();
                if (temp != null && temp.size() > 0) {
                    for (ChatMsgDTO dto : temp) {
                        // The owning user and friend are set on every message so that saving,
                        // duplicate checks and downloads all open the same chat database.
                        dto.setFrom(user);
                        dto.setTo(friend);

                        boolean download = false;
                        // Messages from the non-Gen3 endpoint are all stored as type 1 before
                        // their type is read.
                        if (!isGen3) {//如果不是3代， 从2代那里获取消息都是文字消息
                            dto.setMsgType(1);
                        }
                        ChatMessageType type = dto.getChatMsgType();
                        // A message whose time already exists locally is skipped, so re-fetching
                        // the same page does not insert duplicates.
                        if (sameTime(dto.getFrom(), dto.getTo(), dto)) {
                            continue;
                        }
                        manager.saveInMessageToDb(dto);

                        if (type == ChatMessageType.MSG_CHAT_RECORD || type == ChatMessageType.MSG_CHAT_IMAGE || type == ChatMessageType.MSG_SOS_RECORD) {
                            download = true;
                        }
                        // File messages notify the listener through updateInMessageById after
                        // download, while all other types notify at once.
                        if (download) {
                            manager.download(dto);
                        } else {
                            if (sml != null) {
                                sml.onGetMessage();
                            }
                        }
                    }
                }
            }

            // Clearing manager makes any later delivery to this callback return at the first
            // check.
            if (manager != null) {
                manager = null;
            }
        }
    }
}
