/*
 * Binds chat messages to list rows and handles taps and long presses on them, including playback
 * of voice clips. convert sets up the click handlers, makes the row of the playing clip animate
 * again, hands per-type rendering to handlerItemViewByType and decides whether a timestamp header
 * appears. Voice playback is shared state: mCurrentViewHolder, mCurrentMsgId, mCurrentPath and
 * mCurrentPosition name the clip. playVoice prepares the MediaPlayer asynchronously, onPrepared
 * starts it and the icon animation, and onCompletion or stopPlayVoice clear that state again.
 * While a clip plays, proximity readings move output between speaker and earpiece and drive a wake
 * lock. Location messages without a stored address are resolved with Geocoder on a pool thread,
 * and the result comes back to the main thread through a Handler.
 */
package com.vellebex.watch.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.FileUtils;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.utils.Utility;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.ChatMsgDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.constants.ChatMessageType;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watch.ui.picture.BabyPictureActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.orhanobut.hawk.Hawk;
import com.vellebex.utils.CommonRecyclerAdapter;
import com.vellebex.utils.MultiTypeSupport;
import com.vellebex.utils.ViewHolder;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

/**
 * The adapter is its own MediaPlayer prepared and completion listener and its own proximity-sensor
 * listener, so one adapter instance owns one player; release() stops and frees it.
 */
public class ChatAdapter extends CommonRecyclerAdapter<ChatMsgDTO>
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SensorEventListener {

    /**
     * Hawk key under which getWidthFactor keeps its computed value across launches.
     */
    private static final String WIDTH_FACTOR = "wight_factor";
    /**
     * Looked up lazily in initPlayer; getDefaultSensor returns null on a device without a
     * proximity sensor.
     */
    private Sensor mProximitySensor = null;
    private Context mContext;
    /**
     * Watch holder shown as the other party; its device type picks the read-marking loader, the
     * default avatar and the retry path.
     */
    private HolderInfo mHolderbean;
    /**
     * Parsed with Long.parseLong when a location message opens the map, so it must hold a decimal
     * number.
     */
    private String mFriendId;
    private String mUserId;
    /**
     * Used as the prefix of the file name when a voice clip is uploaded again.
     */
    private String mMobile;

    private Handler mHandler;
    private MediaPlayer mPlayer;
    /**
     * mCurrentViewHolder is the row currently animating for the clip, and null when no bound row
     * shows it.
     */
    private ViewHolder mCurrentViewHolder;
    private String mCurrentMsgId;
    private String mCurrentPath;
    private int mCurrentPosition;

    /**
     * mMinViewWidth and mMaxViewWidth start as 20 and 55 of these units, but
     * resetMsgLayoutByLength replaces both with fixed dp bounds each time a voice row is bound.
     */
    private int mWidthFactor;
    private int mMinViewWidth;
    private int mMaxViewWidth;
    /**
     * Only IDLE and PLAYING are ever assigned here; PLAYING is set when preparation begins, not
     * when sound starts.
     */
    private PlayerState mPlayState;
    private AudioManager audioManager;
    private SensorManager sensormanager;
    private PowerManager myPowerManager;
    private PowerManager.WakeLock wakeLock;

    private GetTouchListener mGetTouchListener;
    /**
     * Keeps the last item bound to each holder, so an address lookup that finishes later can tell
     * whether its row now shows another message. Weak keys let discarded holders drop out.
     */
    private final Map<ViewHolder, ChatMsgDTO> mBoundItems = new WeakHashMap<>();

    /**
     * Single-layout variant; both constructors finish in initData.
     */
    public ChatAdapter(Context context, int layoutId, String userId, String friendId, String mobile, List<ChatMsgDTO> datas, HolderInfo holderInfo) {
        super(context, layoutId, datas);
        initData(context, userId, friendId, mobile, holderInfo);

    }

    /**
     * Multi-type variant, where MultiTypeSupport chooses the row layout for each item.
     */
    public ChatAdapter(Context context, MultiTypeSupport multiTypeSupport, String userId, String friendId, String mobile, List<ChatMsgDTO> datas, HolderInfo holderInfo) {
        super(context, multiTypeSupport, datas);
        initData(context, userId, friendId, mobile, holderInfo);
    }

    /**
     * Stores a provider of a View.OnTouchListener.
     */
    public void setTouchListener(GetTouchListener mGetTouchListener) {
        this.mGetTouchListener = mGetTouchListener;
    }

    /**
     * Copies the session identity into fields, prepares the Handler, width bounds and player, and
     * starts the message load for this friend.
     */
    private void initData(Context context, String userId, String friendId, String mobile, HolderInfo holderInfo) {
        mContext = context;
        mUserId = userId;
        mFriendId = friendId;
        mMobile = mobile;
        mHolderbean = holderInfo;

        // Bound to the main looper so mRunnable, which changes views, always runs on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        mPlayState = PlayerState.IDLE;

        // For example, a factor of 12 px gives a first minimum of 240 px and maximum of 660 px.
        mWidthFactor = getWidthFactor();
        mMinViewWidth = mWidthFactor * 20;
        mMaxViewWidth = mWidthFactor * 55;

        // Creates the player and system services up front, so the first tap only has to set a data
        // source.
        initPlayer();
        // The device type decides which AmrManager loader runs for this friend's messages.
        if (DeviceAdapter.hasMsg(holderInfo.getDevicetype())) {
            AmrManager.getManager(mContext).getChatMsgList(friendId);//未读消息设置为已读
        } else {
            AmrManager.getManager(mContext).getChatMsgList2(friendId);//未读消息设置为已读
        }
    }

    /**
     * Returns the stored factor and computes and stores it only when the store yields 0, the
     * default passed for a missing key.
     */
    private int getWidthFactor() {
        int w = Hawk.get(WIDTH_FACTOR, 0);
        if (w == 0) {
            w = calculateWidthFactor();
            Hawk.put(WIDTH_FACTOR, w);
        }
        return w;
    }

    private int calculateWidthFactor() {
        // Screen width minus 35 dp and 70 dp of margins, split into 60 units. With a 1080 px
        // screen at density 3 the margins are 105 and 210 px, so (1080 - 105 - 210) / 60 = 12
        // after integer division.
        return (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dpToPxInt(mContext, 35) - ScreenUtils.dpToPxInt(mContext, 70)) / 60;
    }

    @Override
    public void convert(ViewHolder holder, final ChatMsgDTO item, final int position, int viewType) {
        // A rebound row that no longer shows the playing clip is detached from it, while the
        // clip itself keeps playing.
        mBoundItems.put(holder, item);
        if (holder == mCurrentViewHolder && (mCurrentMsgId == null || !mCurrentMsgId.equals(item.getMessageId()))) {
            holder.setImageLevel(R.id.item_chat_img_voice, 1);
            mCurrentViewHolder = null;
        }
        //设置点击事件
        holder.setOnClickListener(new int[]{R.id.item_chat_fail, R.id.item_chat_progress, R.id.msgContent}, v -> handlerItemOnClick(v, item, position, holder));
        //设置长按事件
        holder.setItemOnLongClickListener(v -> {
            showDeleteDialog(item);
            return true;
        });
        //设置动画播放
        if (mCurrentMsgId != null && mCurrentMsgId.equals(item.getMessageId())) {
            if (item.getMsgType() == ChatMessageType.MSG_CHAT_RECORD_VALUE || item.getMsgType() == ChatMessageType.MSG_SOS_RECORD_VALUE) {
                holder.setImageLevel(R.id.item_chat_img_voice, 1);
                mCurrentViewHolder = holder;
            }
        }

        //根据item type设置不同view
        handlerItemViewByType(item, holder);

        //是否显示时间
        boolean showTime = false;
        // Shows a timestamp when this message is at least two whole minutes after the one above
        // it: a gap of 150000 ms gives 150000 / 1000 / 60 = 2 and shows it, while 119999 ms gives
        // 1 and hides it. Position 0 has no predecessor and depends on the id test below.
        if (position >= 1 && position - 1 < mdatas.size()) {
            ChatMsgDTO lastItem = getItemData(position - 1);
            long lastTime = lastItem.getMsgTime();
            long thisTime = item.getMsgTime();
            showTime = ((thisTime - lastTime) / 1000 / 60) >= 2;
        }

        // A row whose id is 1 shows the time whatever the gap.
        if (item.getId() == 1 || showTime) {
            holder.setViewVisibility(R.id.item_chat_tv_time, View.VISIBLE);
            holder.setText(R.id.item_chat_tv_time, CommonUtils.formatDate(mContext, item.getMsgTime()));
        } else {
            holder.setViewVisibility(R.id.item_chat_tv_time, View.GONE);
        }
    }

    /**
     * Dispatches a tap by the id of the child view that received it.
     */
    private void handlerItemOnClick(View v, ChatMsgDTO item, int position, ViewHolder holder) {
        int id = v.getId();
        if (id == R.id.item_chat_fail) {
            // Direction 0 is an incoming message, so a failed one is offered for download again;
            // an outgoing one is offered for sending again.
            if (item.getDirection() == 0) {
                redo(v, R.string.dialog_download_title, R.string.dialog_download_message, item, holder);
            } else {
                redo(v, R.string.dialog_send_title, R.string.dialog_send_message, item, holder);
            }
        } else if (id == R.id.item_chat_progress) {
            // A tap on the spinner moves state 0 to 1 and state 5 to 7, both in storage and on the
            // in-memory item, then redraws the whole list; any other state is left as it is.
            if (item.getState() == 0) {
                // 下载中 ；
                AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId, item.getMessageId(), 1); //转为等待下载
                item.setState(1);
                notifyDataSetChanged();
            } else if (item.getState() == 5) {
                //上传中
                AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId, item.getId(), 7);//转为等待发送
                item.setState(7);
                notifyDataSetChanged();
            }
        } else if (id == R.id.msgContent) {
            // Tap behaviour depends on the message type; types without a case here do nothing.
            ChatMessageType msgType = item.getChatMsgType();
            switch (msgType) {
                case MSG_CHAT_RECORD: //聊天录音
                case MSG_SOS_RECORD: //SOS录音
                    //查询文件时候已经下载,未下载
                    if (item.getState() == 0) {
                        // 下载中 ；
                        AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId, item.getMessageId(), 1); //转为等待下载
                        // Same transitions as a tap on the spinner; the clip is not played while
                        // in these states.
                        item.setState(1);
                        notifyDataSetChanged();
                        return;
                    } else if (item.getState() == 5) {
                        //上传中
                        AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId, item.getId(), 7);//转为等待发送
                        item.setState(7);
                        notifyDataSetChanged();
                        return;
                    }

                    //点击的同一个
                    boolean play = (mCurrentViewHolder == null || TextUtils.isEmpty(mCurrentMsgId) || !mCurrentMsgId.equals(item.getMessageId()));
                    // Any clip that is playing is stopped first, which also clears the current id,
                    // path and holder.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        stopPlayVoice();
                    }

                    if (play) {
                        // All four current fields are set before playVoice, which returns early if
                        // the holder, id or path is missing.
                        mCurrentViewHolder = holder;
                        mCurrentMsgId = item.getMessageId();
                        mCurrentPath = item.getPath();
                        mCurrentPosition = position;
                        playVoice();
                    }

                    break;
                case MSG_TAKE_PIC:  //拍照
                    // Photo messages open the picture screen with no extras from the item.
                    Intent intent = new Intent(mContext, BabyPictureActivity.class);
                    mContext.startActivity(intent);
                    break;
                case MSG_CHAT_IMAGE:  //全屏显示图片
                    // Opens the stored image path in a full-screen dialog.
                    new ViewLagerImage(mContext, R.style.Dialog_Fullscreen, item.getPath()).show();
                    break;
                case MSG_SOS_POSITION:
                case MSG_SHUTDOWN:
                case MSG_FENCE:
                case MSG_FALL_ALERT:
                    //进入地图
                    PushMessage pushMessage = new PushMessage();
                    // Long.parseLong throws NumberFormatException if the friend id is not a
                    // decimal number.
                    pushMessage.setHolderId(Long.parseLong(mFriendId));
                    pushMessage.setLatitude(item.getDetail().getLatitude() + "");
                    pushMessage.setLongitude(item.getDetail().getLongitude() + "");

                    // SOS, shutdown and fall alerts map to their own push types; MSG_FENCE falls
                    // through to the current-position type.
                    if (msgType == ChatMessageType.MSG_SOS_POSITION) {
                        pushMessage.setType(PushMessageType.TYPE_SOS_VALUE);
                    } else if (msgType == ChatMessageType.MSG_SHUTDOWN) {
                        pushMessage.setType(PushMessageType.TYPE_POWEROFF_POSITION_VALUE);
                    } else if (msgType == ChatMessageType.MSG_FALL_ALERT) {
                        pushMessage.setType(PushMessageType.TYPE_MSG_FALL_ALERT_VALUE);
                    } else {
                        pushMessage.setType(PushMessageType.TYPE_CURRENT_POSITION_VALUE);
                    }
                    // A stored address opens the map at once; without one, geocoderAdress resolves
                    // it first and opens the map from its callback.
                    if (item.getDetail().getAddress() != null) {
                        pushMessage.setAddress(item.getDetail().getAddress());
                        Intent mapintent = new Intent(mContext, PushMsgDetailMapActivity.class);
                        mapintent.putExtra("message_data", pushMessage);
                        mapintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mapintent);
                    } else {
                        geocoderAdress(item, pushMessage);
                    }
                    break;
                case MSG_ENTER_FENCE:   //进入安全区
                    //进入地图
                    PushMessage pushMessage2 = new PushMessage();
                    pushMessage2.setHolderId(Long.parseLong(mFriendId));
                    pushMessage2.setLatitude(item.getDetail().getLatitude() + "");
                    pushMessage2.setLongitude(item.getDetail().getLongitude() + "");
                    pushMessage2.setType(PushMessageType.TYPE_RANGE_ENTER_VALUE);
                    if (item.getDetail().getAddress() != null) {
                        pushMessage2.setAddress(item.getDetail().getAddress());
                        Intent mapintent = new Intent(mContext, PushMsgDetailMapActivity.class);
                        mapintent.putExtra("message_data", pushMessage2);
                        mapintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mapintent);
                    } else {
                        geocoderAdress(item, pushMessage2);
                    }
                    break;
            }
        }
    }

    /**
     * Sets colours, backgrounds, text and images for the message type, then the status icons and
     * avatar for the direction and state. Rows are recycled, so whatever a branch leaves unset
     * keeps the value from the row's previous message.
     */
    private void handlerItemViewByType(ChatMsgDTO item, ViewHolder holder) {
        ChatMessageType msgType = item.getChatMsgType();

        //收消息取消未点击已领取标志
        if (item.getDirection() == 0) {
            if (msgType == ChatMessageType.MSG_CHAT_RECORD || msgType == ChatMessageType.MSG_SOS_RECORD) {
                holder.setViewVisibility(R.id.ivUnreadFlag, View.GONE);
            }
        }

        switch (msgType) {
            case MSG_TAKE_PIC:
                //将时间text 和语音图标变为不显示
                if (item.getDirection() == 1) {
                    holder.setViewVisibility(R.id.item_chat_img_voice, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_tv_amr_length, View.INVISIBLE);
                }
                holder.setBackgroundResource(R.id.msgContent, item.getDirection() == 1 ? R.drawable.bg_item_chat_out : R.drawable.bg_item_chat_in);
                // Zero padding on the bubble, in contrast to the low-power notices below.
                holder.setPadding(R.id.msgContent, 0, 0, 0, 0);
                holder.setText(R.id.tv_chat_message_text, item.getMsg());
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.black));
                break;
            case MSG_CHAT_RECORD:  //聊天语音
            case MSG_SOS_RECORD:    //SOS语音
                //显示 录音时间，语音图标，
                holder.setViewVisibility(R.id.item_chat_tv_amr_length, View.VISIBLE);
                holder.setViewVisibility(R.id.item_chat_img_voice, View.VISIBLE);

                //语音的背景图及相关控件
                holder.setBackgroundResource(R.id.msgContent, item.getDirection() == 1 ? R.drawable.bg_item_chat_out : R.drawable.bg_item_chat_in);
                holder.setImagetSrc(R.id.item_chat_img_voice, item.getDirection() == 1 ? R.drawable.image_level_chat_right : R.drawable.image_level_chat_left);
                // The bubble width follows the clip length, so longer clips draw wider bubbles.
                resetMsgLayoutByLength(R.id.msgContent, item.getLength(), holder);   //长度
                holder.setText(R.id.item_chat_tv_amr_length, convertAmrLength(item.getLength()));   //录音时间

                // The length label shows only in states 4, 2 and 6; in every other state it is
                // hidden.
                holder.setViewVisibility(R.id.item_chat_tv_amr_length, (item.getState() == 4 || item.getState() == 2 || item.getState() == 6) ? View.VISIBLE : View.GONE);   //是否显示录音时间

                if (item.getDirection() == 0) {
                    // The unread dot appears only for incoming clips in state 4; playVoice later
                    // moves such a clip to state 2 and hides the dot.
                    holder.setViewVisibility(R.id.ivUnreadFlag, item.getState() == 4 ? View.VISIBLE : View.GONE);
                }

                //设置text不显示
                if (item.getDirection() == 1) {
                    holder.setViewVisibility(R.id.tv_chat_message_text, View.INVISIBLE);
                }
                break;
            case MSG_DEV_UD_SIT_LONG:
            case MSG_DEV_UD_MEDENICE_HINT:
            case MSG_DEV_UD_ALARM:
            case MSG_DEV_UD_FALL_ALERT:
            case MSG_DEV_UD_S0S_NUMBER:
            case MSG_DEV_UD_STEP:
            // Text-like and device notice types share one layout: plain message text in black on
            // the direction's bubble.
            case MSG_CHAT_TEXT:   //聊天文本

            case MSG_LOW_POWER:
            case MSG_ADD_FOLLOWER:

            case MSG_ADD_FRIEND:
                if (item.getDirection() == 1) {
                    holder.setViewVisibility(R.id.item_chat_img_voice, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_tv_amr_length, View.INVISIBLE);
                }
                holder.setBackgroundResource(R.id.msgContent, item.getDirection() == 1 ? R.drawable.bg_item_chat_out : R.drawable.bg_item_chat_in);
                holder.setPadding(R.id.msgContent, 0, 0, 0, 0);
                holder.setText(R.id.tv_chat_message_text, item.getMsg());
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.black));
                break;
            case MSG_ENTER_FENCE:  //进入安全区
                holder.setBackgroundResource(R.id.msgContent, R.drawable.bg_item_chat_in_green);
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(com.just.agentweb.R.color.white));
                // With a stored address the text is the type icon plus the address; without one,
                // setShowAdress fills it in when geocoding returns. The value 100 only has to be
                // non-zero for its handler to act.
                if (item.getDetail().getAddress() != null) {
                    holder.setText(R.id.tv_chat_message_text, spannableString(item.getChatMsgType(), item.getDetail().getAddress()), TextView.BufferType.SPANNABLE);
                } else {
                    setShowAdress(holder, item, 100);
                }
                break;
            case MSG_OPEN_LOW_POWER:  //打开低电省电模式
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.black));
                holder.setBackgroundResource(R.id.msgContent, R.drawable.bg_item_chat_in);
                // A padding of 5 on each side, unlike the zero padding used by the other text
                // bubbles.
                holder.setPadding(R.id.msgContent, 5, 5, 5, 5);
                holder.setText(R.id.tv_chat_message_text, item.getMsg());
                break;
            case MSG_CLOSE_LOW_POWER: //关闭低电省电模式
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.black));
                holder.setBackgroundResource(R.id.msgContent, R.drawable.bg_item_chat_in);
                holder.setPadding(R.id.msgContent, 5, 5, 5, 5);
                holder.setText(R.id.tv_chat_message_text, item.getMsg());
                break;
            case MSG_SYSTEM: //系统消息
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(R.color.black));
                holder.setBackgroundResource(R.id.msgContent, R.drawable.bg_item_chat_in);
                holder.setPadding(R.id.msgContent, 0, 0, 0, 0);
                // Prefers title and content on two lines, then content alone, then the raw message
                // text; a title without content falls back to the message text.
                String msg = item.getMsg();
                String title = item.getDetail().getTitle();
                String content = item.getDetail().getContent();
                if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(content)) {
                    holder.setText(R.id.tv_chat_message_text, title + "\n" + content);
                } else if (!StringUtil.isEmpty(content)) {
                    holder.setText(R.id.tv_chat_message_text, content);
                } else {
                    holder.setText(R.id.tv_chat_message_text, msg);
                }
                break;
            case MSG_CHAT_IMAGE: //缩略图
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);

                // Loads the thumbnail as a bitmap via Glide, with the load-failed icon as the
                // placeholder drawable.
                holder.setImageByUrl(R.id.item_chat_pic, new ViewHolder.HolderImageLoader(item.getPath()) {
                    @Override
                    public void displayImage(final Context context, final ImageView imageView, String imageUrl) {
                        GlideUtil.loadImageAsBitmap(mContext, imageUrl, imageView, R.drawable.icon_image_load_failed, new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                imageView.setImageBitmap(resource);
                            }
                        });
                    }
                });
                break;
            case MSG_CHAT_EXPRE:  //表情
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);
                // Expression codes are numbered from 1, so "1" selects STICKER_LIST[0]; a code
                // that does not parse or lies out of range leaves the image unset.
                int expreId = stickerIndex(item.getMsg(), 1);
                if (expreId >= 0) {
                    holder.setImagetSrc(R.id.item_chat_img_expre, ChatDatabase.STICKER_LIST[expreId]);
                }
                break;
            case MSG_CHAT_STICKER:   //自定义贴图表情
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);
                // Sticker codes index the same STICKER_LIST but start at 201, so "203" maps to
                // index 2.
                int stickerId = stickerIndex(item.getMsg(), 201);
                if (stickerId >= 0) {
                    holder.setImagetSrc(R.id.item_chat_img_expre, ChatDatabase.STICKER_LIST[stickerId]);
                }
                break;
            case MSG_CHAT_EMOJI:  //自定义小表情
                holder.setBackgroundResource(R.id.msgContent, R.color.transparent);
                holder.setViewVisibility(R.id.tv_chat_message_text, View.VISIBLE);
                // The message text is a comma-separated list of emoji codes, turned into image
                // spans by spannableString(String).
                holder.setText(R.id.tv_chat_message_text, spannableString(item.getMsg()), TextView.BufferType.SPANNABLE);
                if (item.getDirection() == 1) {
                    holder.setViewVisibility(R.id.item_chat_img_voice, View.INVISIBLE);
                    holder.setViewVisibility(R.id.item_chat_tv_amr_length, View.INVISIBLE);
                }
                break;
            case MSG_SOS_POSITION:
            case MSG_SHUTDOWN: //关机消息
            case MSG_FENCE:  //离开安全区
            case MSG_FALL_ALERT: //摔倒警告
                // Alert types share a red bubble with white text, and take the same address path
                // as the range-enter branch above.
                holder.setBackgroundResource(R.id.msgContent, R.drawable.bg_item_chat_in_red);
                holder.setTextColor(R.id.tv_chat_message_text, mContext.getResources().getColor(com.just.agentweb.R.color.white));
                if (item.getDetail().getAddress() != null) {
                    holder.setText(R.id.tv_chat_message_text, spannableString(item.getChatMsgType(), item.getDetail().getAddress()), TextView.BufferType.SPANNABLE);
                } else {
                    setShowAdress(holder, item, 100);
                }
                break;
            default:
                break;
        }

        //重置发送及加载状态
        holder.setViewVisibility(R.id.item_chat_fail, View.GONE);
        holder.setViewVisibility(R.id.item_chat_progress, View.GONE);

        if (item.getDirection() == 1) {
            //显示当前用户头像
            holder.setImageByUrl(R.id.item_chat_img_head, new ViewHolder.HolderImageLoader(App.getInstance().getUser_2().getAvatar()) {
                @Override
                public void displayImage(Context context, ImageView imageView, String imageUrl) {
                    GlideUtil.showImage(mContext, imageUrl, imageView, R.drawable.avatar_def);
                }
            });
            //设置发送状态
            switch (item.getMsgState()) {
                case STATE_SENDING:
                    holder.setViewVisibility(R.id.item_chat_fail, View.GONE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.VISIBLE);
                    break;
                case STATE_SEND_FAILED:
                    holder.setViewVisibility(R.id.item_chat_fail, View.VISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.GONE);
                    break;
                case STATE_SENT:
                    holder.setViewVisibility(R.id.item_chat_fail, View.GONE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.GONE);
                    break;
            }
        } else {
            int def;
            // Default avatar while the holder's image loads or fails: boy or girl by the holder's
            // sex.
            if (mHolderbean != null) {
                def = mHolderbean.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl;
            } else {
                def = R.drawable.avatar_def;
            }
            // Elderly-phone devices use their own defaults, and a missing sex counts as male.
            if (DeviceAdapter.isOldManDevice(mHolderbean.getDevicetype())) //老人机默认头像
            {
                def = (mHolderbean.getSex() == null || mHolderbean.isBoy()) ? R.drawable.avator_old_male : R.drawable.avator_old_female;
            }
            String imageUrl = (mHolderbean != null) ? mHolderbean.getFullAvatar() : "";
            // Copied to an effectively final local so the anonymous loader can capture it.
            int finalDef = def;

            holder.setImageByUrl(R.id.item_chat_img_head, new ViewHolder.HolderImageLoader(imageUrl) {
                @Override
                public void displayImage(Context context, ImageView imageView, String imageUrl) {
                    GlideUtil.showImage(mContext, imageUrl, imageView, finalDef);
                }
            });
            // Downloading shows the spinner, a failed download shows the fail icon, and waiting or
            // unread shows neither.
            switch (item.getMsgState()) {
                case STATE_DOWNLOADING: //下载中
                    holder.setViewVisibility(R.id.item_chat_fail, View.GONE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.VISIBLE);
                    break;
                case STATE_DOWNLOAD:   //等待下载
                case STATE_UNREAD:  //未读
                    holder.setViewVisibility(R.id.item_chat_fail, View.GONE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.GONE);
                    break;
                case STATE_DOWNLOAD_FAILED:  //下载失败
                    holder.setViewVisibility(R.id.item_chat_fail, View.VISIBLE);
                    holder.setViewVisibility(R.id.item_chat_progress, View.GONE);
                    break;
            }
        }
    }

    /**
     * Parses msg as an integer and subtracts offset, returning an index into STICKER_LIST or -1.
     * For example "5" with offset 1 gives 4, while "abc", "0" with offset 1 or a code past the end
     * of the list give -1.
     */
    private int stickerIndex(String msg, int offset) {
        try {
            int index = Integer.parseInt(msg) - offset;
            return (index >= 0 && index < ChatDatabase.STICKER_LIST.length) ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Turns seconds into a label: 75 gives 1′15″, while 60 and below stay in seconds, so 60 gives
     * 60″ because the test is strictly greater than 60.
     */
    private String convertAmrLength(int length) {
        if (length > 60) {
            return String.format("%s′%s″", length / 60, length % 60);
        } else {
            return String.format("%s″", length);
        }
    }

    /**
     * Each resource is created only while still null, so calling this again is cheap and recreates
     * the player after release() set it to null.
     */
    private void initPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
        }
        if (audioManager == null)
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (sensormanager == null)
            sensormanager = ((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        if (mProximitySensor == null)
            mProximitySensor = sensormanager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (myPowerManager == null)
            myPowerManager = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE));
        // A full wake lock that also turns the screen on when acquired, tagged with the class's
        // simple name.
        if (wakeLock == null)
            wakeLock = this.myPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getSimpleName());
    }

    /**
     * Required by SensorEventListener; accuracy changes need no handling.
     */
    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    /**
     * Runs when a clip ends by itself: the player goes idle and is reset, the icon animation
     * stops, the icon returns to level 1 and the current clip is cleared so the next tap starts
     * fresh.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayState = PlayerState.IDLE;
        // reset returns the player to its idle state, which setDataSource needs before the next
        // clip.
        mp.reset();
        mHandler.removeCallbacks(mRunnable);
        if (mCurrentViewHolder != null) {
            mCurrentViewHolder.setImageLevel(R.id.item_chat_img_voice, 1);
            mCurrentViewHolder = null;
        }
        mCurrentPath = null;
        mCurrentMsgId = null;
        // Restores speaker output and drops the sensor listener and the wake lock.
        unRegisterListener();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once prepareAsync has finished; sound and the icon animation start together.
        mp.start();
        mHandler.post(mRunnable);
    }


    /**
     * Bubble width grows 10 dp for each second beyond 3 from a 60 dp base, clamped to 60–180 dp: 8
     * s gives 110 dp, 2 s gives 50 dp raised to 60, and 20 s gives 230 dp capped at 180. The
     * height is fixed at 50 dp, and the view's params must be RelativeLayout params for the cast
     * to succeed.
     */
    private void resetMsgLayoutByLength(int vid, int length, ViewHolder holder) {
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder
                .getLayoutParams(vid);
        int width = CommonUtils.dip2px(mContext, 60 + (length - 3) * 10);
        mMinViewWidth = CommonUtils.dip2px(mContext, 60);
        mMaxViewWidth = CommonUtils.dip2px(mContext, 180);
        if (width < mMinViewWidth) {
            layoutParams.width = mMinViewWidth;
        } else if (width > mMaxViewWidth) {
            layoutParams.width = mMaxViewWidth;
        } else {
            layoutParams.width = width;
        }
        layoutParams.height = CommonUtils.dip2px(mContext, 50);
        holder.setLayoutParams(vid, layoutParams);
    }

    /**
     * For alert types that have an icon, prepends a space and covers that one character with a 30
     * dp image span so the icon sits before the address. MSG_FALL_ALERT and all other types get
     * the text back unchanged.
     */
    private CharSequence spannableString(ChatMessageType type, String str) {
        SpannableString spannableString = null;
        int alarmIndex = 0;
        switch (type) {
            case MSG_FALL_ALERT:
                break;
            case MSG_FENCE:
                alarmIndex = R.drawable.chat_out_safe_zone;
                break;
            case MSG_SHUTDOWN:
                alarmIndex = R.drawable.chat_power_off;
                break;
            case MSG_SOS_POSITION:
                alarmIndex = R.drawable.chat_sos;
                break;
            case MSG_ENTER_FENCE:
                alarmIndex = R.drawable.chat_in_safe_zone;
                break;
            default:
                break;
        }
        if (alarmIndex != 0) {
            str = " " + str;
            spannableString = new SpannableString(str);
            Drawable drawable = mContext.getResources().getDrawable(alarmIndex);
            drawable.setBounds(0, 0, CommonUtils.dip2px(mContext, 30), CommonUtils.dip2px(mContext, 30));
            VerticalImageSpan span = new VerticalImageSpan(drawable);
            spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return str;
        }
    }

    /**
     * Each emoji code is three digits followed by a comma, and a comma is added when missing so
     * the last code matches too: "101,105" becomes "101,105," with matches at 0–4 and 4–8. Code n
     * maps to EMOJI_LIST[n - 101], and each match, comma included, is drawn as a 40 dp image span.
     * Codes outside the list or mapped to a negative id stay as plain text.
     */
    private CharSequence spannableString(String str) {
        if (!str.endsWith(",")) {
            str = str + ",";
        }
        SpannableString spannableString = new SpannableString(str);

        Pattern pattern = Pattern.compile("[0-9]{3},");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            int temp = Integer.valueOf(matcher.group().replace(",", ""));
            int emojiIndex = temp - 101; // 图片序号
            if (emojiIndex > -1&&emojiIndex < ChatDatabase.EMOJI_LIST.length) {
                int resId = ChatDatabase.EMOJI_LIST[emojiIndex];
                if (resId < 0) {
                    continue;
                }
                Drawable drawable = mContext.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, Utility.dip2px(mContext, 40), Utility.dip2px(mContext, 40));
                VerticalImageSpan span = new VerticalImageSpan(drawable);
                spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Stops any clip and frees the player; the field becomes null, and a later playVoice creates a
     * new one through initPlayer.
     */
    public void release() {
        stopPlayVoice();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Relies on the click handler to have set the current holder, id and path; it returns without
     * doing anything if one is missing.
     */
    private void playVoice() {
        if (mCurrentViewHolder == null || TextUtils.isEmpty(mCurrentMsgId) || TextUtils.isEmpty(mCurrentPath)) {
            return;
        }
        initPlayer();
        // Proximity readings are needed from the start of playback so that holding the phone to
        // the ear moves output to the earpiece.
        registerListener();

        mPlayer.reset();
        try {
            ChatMsgDTO itemData = getItemData(mCurrentPosition);
            // An incoming clip whose unread dot is still showing is marked as state 2 in storage
            // and in memory, its dot is hidden, and a local broadcast with the TAB_NEW action is
            // sent.
            if (itemData.getDirection() == 0 && mCurrentViewHolder.getViewVisibility(R.id.ivUnreadFlag) == View.VISIBLE) {
                AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId, mCurrentMsgId, 2);
                getItemData(mCurrentPosition).setState(2);
                mCurrentViewHolder.setViewVisibility(R.id.ivUnreadFlag, View.GONE);

                Intent intent = new Intent("com.vellebex.watchfamily.intent.action.TAB_NEW").addCategory("com.vellebex.watchfamily");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            // Because PLAYING is set before preparation, stopPlayVoice and onSensorChanged already
            // treat a clip being prepared as playing; sound starts only in onPrepared.
            mPlayState = PlayerState.PLAYING;
            mPlayer.setDataSource(mCurrentPath);
            mPlayer.prepareAsync();
        } catch (java.io.IOException e) {
            // A bad data source is logged, and stopPlayVoice clears the current clip and restores
            // routing.
            LogUtil.e("play error:" + e.getMessage());
            stopPlayVoice();
        }
    }

    /**
     * Starts the current clip again from the beginning on the same path; it is called when output
     * moves to the earpiece. The animation stops here and resumes from onPrepared.
     */
    private void rePlayVoice() {
        if (mCurrentPath == null || "".equals(mCurrentPath)) {
            return;
        }
        mHandler.removeCallbacks(mRunnable);
        // stop then reset brings the player back to idle before the same path is set again.
        mPlayer.stop();
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mCurrentPath);
            mPlayer.prepareAsync();
        } catch (java.io.IOException e) {
            LogUtil.e("play error:" + e.getMessage());
            stopPlayVoice();
        }
    }

    /**
     * Clears the current clip and restores audio routing whether or not anything plays; only a
     * player in the PLAYING state is stopped and reset. When this returns, mCurrentViewHolder,
     * mCurrentMsgId and mCurrentPath are null.
     */
    public void stopPlayVoice() {
        mCurrentPath = null;
        mCurrentMsgId = null;
        unRegisterListener();
        // Stops the icon animation even when the player was not playing.
        mHandler.removeCallbacks(mRunnable);
        if (mPlayer != null && mPlayState == PlayerState.PLAYING) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayState = PlayerState.IDLE;
            if (!TextUtils.isEmpty(mCurrentMsgId) && mCurrentViewHolder != null) {
                mCurrentViewHolder.setImageLevel(R.id.item_chat_img_voice, 1);
                mCurrentViewHolder = null;
            }
        }
        mCurrentViewHolder = null;
    }

    // 播放时循环切换语音图标的 level
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // From level 2 the increment gives 3, which wraps to 1, so the icon alternates between
            // 1 and 2. It reposts itself every 300 ms only while the player reports playing, so it
            // ends by itself once a clip stops.
            if (mCurrentViewHolder != null) {
                int level = mCurrentViewHolder.getImageDrawable(R.id.item_chat_img_voice).getLevel() + 1;
                if (level > 2) {
                    level = 1;
                }
                mCurrentViewHolder.setImageLevel(R.id.item_chat_img_voice, level);
            }

            if (mPlayer != null && mPlayer.isPlaying())
                mHandler.postDelayed(this, 300);
        }

    };


    private enum PlayerState {
        IDLE,
        PLAYING,
        ERROR;
    }


    /**
     * Supplies a View.OnTouchListener; setTouchListener stores the implementation.
     */
    interface GetTouchListener {
        View.OnTouchListener getListener();
    }

    /**
     * Puts audio back in normal mode with the speakerphone on, stops proximity updates and
     * releases the wake lock. With reference counting off, a single release drops the lock however
     * often it was acquired.
     */
    public void unRegisterListener() {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
        if (sensormanager != null) sensormanager.unregisterListener(this);

        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Subscribes this adapter to proximity readings at the normal rate; unRegisterListener undoes
     * it.
     */
    public void registerListener() {
        if (sensormanager != null) sensormanager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * TYPE_PROXIMITY must be treated in a special way by applications.
     * The general purpose use of this sensor consists in detecting wheter an
     * object is near the screen or not.
     * 传感器值更改时,需要传递调用
     *
     * @see android.hardware.SensorEventListener#onSensorChanged(SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Readings are ignored unless a clip is playing or being prepared. A value at or above the
        // sensor's maximum range counts as far and routes sound to the speaker. A closer value
        // switches to communication mode on the earpiece, restarts the clip through rePlayVoice
        // and acquires the wake lock if it is not held. With a maximum range of 5.0, a reading of
        // 5.0 means speaker and 0.0 means earpiece.
        float range = sensorEvent.values[0];
        if (mPlayer == null || mPlayState != PlayerState.PLAYING) {
            return;
        }
        if (range >= mProximitySensor.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            if (!wakeLock.isHeld()) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
            }
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            rePlayVoice();
            if (!wakeLock.isHeld())   //相当于requestwakelock
            {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Shows a confirm dialog; confirming retries the transfer and swaps the fail icon for the
     * spinner at once, without waiting for the outcome.
     */
    private void redo(final View view, int titleId, int messageId, final ChatMsgDTO msgBean, final ViewHolder holder) {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext) {

            @Override
            public void onRightBtnClick() {
                boolean isAndroid = DeviceAdapter.isAndroidDevice(mHolderbean.getDevicetype());
                ChatMessageType msgType = msgBean.getChatMsgType();
                // For an incoming message, the old download task for its URL is removed before
                // download is called again.
                if (msgBean.getDirection() == 0) {
                    AmrManager.getManager(mContext).removeDownloadTask(msgBean.getUrl());
                    AmrManager.getManager(mContext).download(msgBean);
                } else {
                    // Expression, emoji, sticker and text messages are sent again as chat
                    // messages; any other outgoing message is uploaded again as a voice file.
                    if (msgType == ChatMessageType.MSG_CHAT_EXPRE || msgType == ChatMessageType.MSG_CHAT_EMOJI || msgType == ChatMessageType.MSG_CHAT_STICKER || msgType == ChatMessageType.MSG_CHAT_TEXT) {
                        AmrManager.getManager(mContext).sendChatMsg(msgBean, isAndroid, true);
                    } else {
                        // The file name is mMobile, an underscore, the message time as twelve
                        // yyMMddHHmmss digits and ".amr"; it is written into the message before
                        // uploadAmr runs.
                        String msg = mMobile + "_"
                                + CommonUtils.time2Date(msgBean.getMsgTime(), "yyMMddHHmmss") + ".amr";
                        msgBean.setMsg(msg);
                        AmrManager.getManager(mContext).uploadAmr(msgBean, isAndroid, true);
                    }
                }
                holder.setViewVisibility(R.id.item_chat_progress, View.VISIBLE);
                view.setVisibility(View.GONE);
            }
        };
        dialog.setCusTitle(titleId).setLeftBtnText(R.string.cancel)
                .setRightBtnText(messageId);
        dialog.show();
    }

    /**
     * A confirmed delete removes the message by friend and timestamp. Only when storage reports
     * success is the clip stopped if playing, its file removed, the item dropped from the list and
     * a toast shown.
     */
    private void showDeleteDialog(ChatMsgDTO data) {
        CustomAlertDialog dialog = new CustomAlertDialog(mContext) {

            @Override
            public void onRightBtnClick() {
                boolean flag = AmrManager.deleteMessage(mUserId, mFriendId, data.getMsgTime());
                if (flag) {
                    // The clip being deleted is stopped first if it is the one playing, so
                    // playback ends before its file is removed.
                    if (data.getMessageId() != null && data.getMessageId().equals(mCurrentMsgId)) {
                        stopPlayVoice();
                    }
                    FileUtils.deleteFile(data.getPath());
                    removeData(data);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, R.string.sccg, Toast.LENGTH_SHORT).show();

                }
            }
        };
        dialog.setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.sos_number_delete);
        dialog.show();
    }

    /**
     * Fills the message text of a location row with the geocoded address. Geocoder.getFromLocation
     * blocks, so it runs on AsyncTask's pool; the result comes back through address[0] and a
     * message whose what is i.
     */
    private void setShowAdress(ViewHolder holder, ChatMsgDTO item, int i) {
        final String[] address = {""};
        // Created during binding on the main thread, so this callback runs on that thread and may
        // change views.
        Handler h = new Handler(msg -> {
            // Drops the result if the holder has since been bound to another item.
            if (mBoundItems.get(holder) != item) {
                return true;
            }
            // Callers pass 100, so this test passes; a what of 0 would be ignored.
            if (msg.what != 0) {
                // An empty result puts the loading string into tv_content, not into the message
                // text.
                if (!"".equals(address[0])) {
                    holder.setText(R.id.tv_chat_message_text, spannableString(item.getChatMsgType(), address[0]), TextView.BufferType.SPANNABLE);
                } else {
                    holder.setText(R.id.tv_content, R.string.adress_loading);
                }
            }
            return true;
        });
        if (item.getDetail().getAddress() == null) {
            // Coordinates must lie strictly inside ±90 and ±180. Out of range, with no result or
            // after an exception, nothing is posted and the row keeps the text it already had.
            if ((item.getDetail().getLatitude() > -90 && item.getDetail().getLatitude() < 90) &&
                    (item.getDetail().getLongitude() > -180 && item.getDetail().getLongitude() < 180)) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                            //实例化一个地理编码器
                            Geocoder geoCoder = new Geocoder(mContext);
                            StringBuilder sb = new StringBuilder();
                            try {
                                List<Address> addList = geoCoder.getFromLocation(item.getDetail().getLatitude(),
                                        item.getDetail().getLongitude(), 1);
                                if (addList == null || addList.isEmpty()) {
                                    return;
                                } else {
                                    Address add = addList.get(0);
                                    // Address lines are joined with newlines;
                                    // getMaxAddressLineIndex is -1 when there are none, which
                                    // gives an empty string.
                                    for (int i1 = 0; i1 <= add.getMaxAddressLineIndex(); i1++) {
                                        sb.append(i1 == 0 ? add.getAddressLine(i1) : "\n" + add.getAddressLine(i1));
                                    }
                                    address[0] = sb.toString();
                                    h.sendEmptyMessage(i);
                                }
                            } catch (Exception e) {
                                Log.e("超出安全区域", "Exception == " + e.toString());
                            }
                        }
                );
            }
        }
    }

    /**
     * Resolves the address off the main thread and, back on the main thread, opens the map with
     * it, or shows a toast when the joined text is empty. It changes no row views, so it needs no
     * check for a rebound row.
     */
    private void geocoderAdress(ChatMsgDTO item, PushMessage pushMessage) {
        Handler h = new Handler(msg -> {
            if (msg.what == 0) {
                String address = (String) msg.obj;
                if (!TextUtils.isEmpty(address)) {
                    pushMessage.setAddress(address);
                    Intent mapIntent = new Intent(mContext, PushMsgDetailMapActivity.class);
                    mapIntent.putExtra("message_data", pushMessage);
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mapIntent);
                } else {
                    ToastUtil.show(mContext, R.string.adress_loading);
                }
            }
            return true;
        });
        // Both callers reach here only when the stored address is null, so this check passes for
        // them.
        if (item.getDetail().getAddress() == null) {
            if ((item.getDetail().getLatitude() > -90 && item.getDetail().getLatitude() < 90) &&
                    (item.getDetail().getLongitude() > -180 && item.getDetail().getLongitude() < 180)) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    //实例化一个地理编码器
                    Geocoder geoCoder = new Geocoder(mContext);
                    StringBuilder sb = new StringBuilder();
                    try {
                        List<Address> addList = geoCoder.getFromLocation(item.getDetail().getLatitude(),
                                item.getDetail().getLongitude(), 1);
                        if (addList == null || addList.isEmpty()) {
                            return;
                        } else {
                            Address add = addList.get(0);
                            for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {
                                sb.append(i == 0 ? add.getAddressLine(i) : "\n" + add.getAddressLine(i));
                            }
                            // The joined address travels as the message object under what 0, the
                            // only value the handler acts on.
                            h.sendMessage(h.obtainMessage(0, sb.toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

}
