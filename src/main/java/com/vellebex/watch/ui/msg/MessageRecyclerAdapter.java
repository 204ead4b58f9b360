/*
 * Binds stored push messages for one watch holder into a scrolling list: it picks an icon, text
 * and visible sub-views per message type, and fills location text by reverse geocoding off the
 * main thread. Taps open a photo, web page or map screen and mark the message read. Accept and
 * refuse buttons answer follow requests, and a long press deletes a message through the server.
 * One shared MediaPlayer plays voice records, downloading them first when no local copy exists.
 * Server replies arrive in the inner ApiCallback, which drops results for messages whose holder id
 * differs from the current holder's and then updates the database, the list and the progress
 * dialog.
 */
package com.vellebex.watch.ui.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.FileApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.LocationFrequenyDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.utils.CommonRecyclerAdapter;
import com.vellebex.utils.MultiTypeSupport;
import com.vellebex.utils.ViewHolder;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

/**
 * List adapter for PushMessage rows; setHolder must be called before rows are tapped or server
 * replies arrive, because several paths read mHolder without a null check.
 */
public class MessageRecyclerAdapter extends CommonRecyclerAdapter<PushMessage> {

    /**
     * Minimum gap in milliseconds between two accepted row taps; handlerItemOnClick ignores any
     * tap that comes sooner.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time in milliseconds of the last accepted row tap, compared against the current time by
     * handlerItemOnClick.
     */
    private long lastClickTime = 0;

    /**
     * Owner's handler; it receives an empty message with what 0 whenever a voice record finishes
     * playing.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Current user, read once at construction; it decides which follow-request wording and buttons
     * a row gets.
     */
    private User user;
    private HolderInfo mHolder;
    private BaseApi.Callback mApiCallback;
    /**
     * One player shared by every row, so starting a record in one row replaces playback in any
     * other row.
     */
    private MediaPlayer mediaPlayer;
    //标志每个播放item的播放状态
    private int currentPlayFlag = -1;
    /**
     * Local file path of the record most recently requested; kept in a field because a download
     * finishes later in ApiCallback.onSuccess, which plays whatever path is stored here at that
     * moment.
     */
    private String localPath;

    /**
     * Builds a single-layout adapter; both constructors set up the same shared state.
     */
    public MessageRecyclerAdapter(Context context, int layoutId, List<PushMessage> datas, Handler handler) {
        super(context, layoutId, datas);
        this.mContext = context;
        this.user = App.getInstance().getUser_2();
        this.mediaPlayer = new MediaPlayer();
        this.mHandler = handler;
        mApiCallback = new ApiCallback();
    }

    /**
     * Builds an adapter whose row layout varies by message type through the MultiTypeSupport.
     */
    public MessageRecyclerAdapter(Context context, MultiTypeSupport<PushMessage> multiTypeSupport, List<PushMessage> datas, Handler handler) {
        super(context, multiTypeSupport, datas);
        this.mContext = context;
        this.user = App.getInstance().getUser_2();
        this.mediaPlayer = new MediaPlayer();
        this.mHandler = handler;
        mApiCallback = new ApiCallback();
    }

    public void setHolder(HolderInfo mHolder) {
        this.mHolder = mHolder;
    }

    @Override
    public void convert(ViewHolder holder, PushMessage item, final int position, int ViewType) {

        holder.setOnClickListener(R.id.list_msg_btn_accept, v -> {
                handlerViewHolderOnClick(v.getId(), position, holder);
        });
        holder.setOnClickListener(R.id.list_msg_btn_refuse, v -> {
                handlerViewHolderOnClick(v.getId(), position, holder);
        });

        holder.setOnClickListener(R.id.list_msg_iv_record, v -> {
                handlerViewHolderOnClick(v.getId(), position, holder);
        });
        holder.setItemOnClickListener(v -> {
                handlerItemOnClick(position);
        });
        holder.setItemOnLongClickListener(v -> {
            showDeleteDialog(position);
            return true;
        });
        // The time label comes from formatDate, which turns the stored date string into a relative
        // day plus hours and minutes.
        holder.setText(R.id.tv_time_one, formatDate(item.getDate()));
        holder.itemView.setTag(R.id.tv_content, item);
        // Visibility is reset first by setViewByType, then setIconByType fills icon and text;
        // handlerSystemMsg, reached from the second call, may show the button layout again for
        // follow requests.
        setViewByType(holder, item.getType());
        setIconByType(holder, item.getType(), item);
        // The top line is made visible only for the first row; no other code in this adapter hides
        // it.
        if (position == 0) {
            holder.setViewVisibility(R.id.topLine, View.VISIBLE);
        }
        // Only the row that owns the player shows the animated drawable, and its animation runs
        // only while the player is actually playing; adPlaying is repointed at this row's drawable
        // so later taps stop the right animation.
        if (currentPlayFlag == position){
            holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play);
            adPlaying = (AnimationDrawable) holder.getImageDrawable(R.id.list_msg_iv_record);
            if (mediaPlayer.isPlaying()){
                adPlaying.start();
            }else {
                adPlaying.stop();
            }
        }else {
            holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play_normal);
        }
    }

    /**
     * Rejects taps within MIN_CLICK_DELAY_TIME of the last accepted one, then routes by type:
     * photo messages open the photo viewer, system messages open their URL in a web view, and
     * messages with a detail open the map.
     */
    private void handlerItemOnClick(int position) {
        long curClickTime = Calendar.getInstance().getTimeInMillis();
        if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = curClickTime;
        PushMessage message = getItemData(position);
        // Photo messages open the photo viewer; this branch reads mHolder without a null check.
        if (PushMessageType.forValue(message.getTypeValue()) == PushMessageType.TYPE_TAKEPIC) {
            Intent i = new Intent(mContext, PhotoViewActivity.class);
            String tapUrl = message.getFullTapUrl();
            i.putExtra("url", tapUrl);
            i.putExtra("date", message.getDate());
            i.putExtra("imei", message.getImei());
            i.putExtra("nickname", mHolder.getHolderName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else if (PushMessageType.forValue(message.getTypeValue()) == PushMessageType.TYPE_SYSTEM_MSG) {
            if (!StringUtil.isEmpty((message.getFullTapUrl()))) {
                Intent i = new Intent();
                i.setClass(mContext, WebViewActivity.class);
                i.putExtra("url", message.getFullTapUrl());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        } else if (message.hasDetail()) {
            int loggin = (int) (StringUtil.toDouble(message.getLongitude(), 0) * 1000000);
            int laat = (int) (StringUtil.toDouble(message.getLatitude(), 0) * 1000000);
            if (loggin == 0 || laat == 0) {
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.coordinate_info));
            } else {
                Intent i = new Intent(mContext, PushMsgDetailMapActivity.class);
                i.putExtra("message_data", message);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }

        } else {
            // Messages that match no branch return here and so are never marked read by a tap.
            return;
        }
        // Marks the message read only once: the flag is set on the in-memory item, written to the
        // database, and the whole list is redrawn to show the change.
        if (message.isRead() == 0) {
            message.setRead(1);
            DBHelper.savePushMessage(message);
            notifyDataSetChanged();
        }

    }

    /**
     * Sets the type icon and content text; most types show the remark or message via checkMsg,
     * location types fall back to geocoding when no address is stored, and types not listed here
     * go to handlerSystemMsg.
     */
    private void setIconByType(ViewHolder holder, PushMessageType type, PushMessage message) {
        switch (type) {
            // 手动SOS
            case TYPE_SOS:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_sos_icon);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 拍照
            case TYPE_TAKEPIC:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.icon_fun_block_rmon_pic);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 设备脱离
            case TYPE_FALL_OFF:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_falloff_icon);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 录音
            case TYPE_RECORD:
                // Record rows set only the icon, because setViewByType hides the text view and
                // shows the sound layout instead.
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_record_icon);
                break;
            // 定位
            case TYPE_CURRENT_POSITION:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_location_icon);
                // A non-null stored address is shown as is; a null one starts a background lookup
                // whose result later replaces the content text.
                if (message.getAddress() != null) {
                    holder.setText(R.id.tv_content, checkMsg(message));
                } else {
                    getAddress(holder, message);
                }
                break;
            // 通话位置
            case TYPE_CALL_POSITION:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_call_icon);
                if (message.getAddress() != null) {
                    holder.setText(R.id.tv_content, checkMsg(message));
                } else {
                    getAddress(holder, message);
                }
                break;
            // 关机前位置
            case TYPE_POWEROFF_POSITION:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_poweroff_icon);
                if (message.getAddress() != null) {
                    holder.setText(R.id.tv_content, checkMsg(message));
                } else {
                    getAddress(holder, message);
                }
                break;
            // 添加好友
            case TYPE_GET_FRIEND:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_friend_icon);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 电量消息
            case TYPE_ELECTRIC:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_electic_icon);
                // The battery and low-power texts format the holder name into a string resource,
                // using an empty name when no holder is set, and are appended below any server
                // message on a new line.
                String electric = String.format(
                        Locale.getDefault(),
                        mContext.getString(R.string.message_electricity_shortage),
                        mHolder != null ? mHolder.getHolderName() : ""
                );
                holder.setText(R.id.tv_content, message.getMsg() != null ? message.getMsg() + "\n" + electric : electric);
                break;
            // 手表打开极低电量模式
            case TYPE_OPEN_LOW_POWER:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_electic_icon);
                String openLp = String.format(
                        Locale.getDefault(),
                        mContext.getString(R.string.str_open_low_power),
                        mHolder != null ? mHolder.getHolderName() : ""
                );
                holder.setText(R.id.tv_content, message.getMsg() != null ? message.getMsg() + "\n" + openLp : openLp);
                break;
            // 手表关闭极低电量模式
            case TYPE_CLOSE_LOW_POWER:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_electic_icon);
                String closeLp = String.format(
                        Locale.getDefault(),
                        mContext.getString(R.string.str_close_low_power),
                        mHolder != null ? mHolder.getHolderName() : ""
                );
                holder.setText(R.id.tv_content, message.getMsg() != null ? message.getMsg() + "\n" + closeLp : closeLp);
                break;
            // 越界
            case TYPE_RANGE_OUT:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_secrity_icon);
                String out = String.format(
                        mContext.getResources().getString(R.string.message_Beyond_the_fence),
                        mHolder != null ? mHolder.getHolderName() : ""
                );
                // Fence messages show the server message when present and otherwise the formatted
                // fence text, never both.
                holder.setText(R.id.tv_content, message.getMsg() != null ? message.getMsg() : out);
                break;
            // 进入围栏
            case TYPE_RANGE_ENTER:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_secrity_icon);
                String enter = String.format(
                        mContext.getResources().getString(R.string.message_Enter_the_fence),
                        mHolder != null ? mHolder.getHolderName() : ""
                );
                holder.setText(R.id.tv_content, message.getMsg() != null ? message.getMsg() : enter);
                break;
            // 静止状态
            case TYPE_STATE_STATIC:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_nomove_icon);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 运动状态
            case TYPE_STATE_MOVMENT:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_move_icon);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 话费余额
            case TYPE_PHONE_MONEY:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_money_icon);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 重要服务通知
            case TYPE_IMPORTANT_NOTICE:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_important_notice);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // 解绑
            // 系统消息
            // 自定义通知
            case TYPE_UNBOUND:
            case TYPE_SYSTEM_MSG:
            case TYPE_CUSTOM_NOTIFY:
                holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_system_icon);
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
            // Follow requests and all other unlisted types are handled together by
            // handlerSystemMsg.
            default:
                handlerSystemMsg(holder, message);
                break;
        }
    }

    /**
     * Reverse geocodes the message's coordinates on a background thread and posts the joined
     * address lines back to this row; the result is not stored in the message, so every bind of an
     * unresolved row repeats the lookup.
     */
    private void getAddress(ViewHolder vh, PushMessage message) {
        // The handler is created on the binding thread, so its callback runs there; it writes only
        // when the row's tag is still this very message object, so a row recycled for another
        // message is left alone. An empty result shows the loading text.
        Handler handler = new Handler(msg -> {
            if (msg.what == 0 && vh.itemView.getTag(R.id.tv_content) == message) {
                String address = (String) msg.obj;
                if (!TextUtils.isEmpty(address)) {
                    vh.setText(R.id.tv_content, address);
                } else {
                    vh.setText(R.id.tv_content, R.string.adress_loading);
                }
            }
            return true;
        });
        // A non-empty stored address needs no lookup.
        if (!TextUtils.isEmpty(message.getAddress())) {
            return;
        }
        try {
            // The bounds are exclusive: a latitude of exactly 90 or a longitude of exactly -180 is
            // skipped just like out-of-range values, and missing or unparsable coordinates also
            // skip the lookup, leaving the content text as it was.
            if (Double.parseDouble(message.getLatitude()) <= -90
                    || Double.parseDouble(message.getLatitude()) >= 90
                    || Double.parseDouble(message.getLongitude()) <= -180
                    || Double.parseDouble(message.getLongitude()) >= 180) {
                return;
            }
        } catch (NullPointerException | NumberFormatException e) {
            return;
        }

        // 在后台线程中反向地理编码
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Geocoder geocoder = new Geocoder(mContext);
            StringBuilder sb = new StringBuilder();
            try {
                // Only the first match is used; its address lines from 0 through
                // getMaxAddressLineIndex are joined with newlines.
                List<Address> addressRes = geocoder.getFromLocation(
                        Double.parseDouble(message.getLatitude()),
                        Double.parseDouble(message.getLongitude()),
                        1);
                if (addressRes != null && !addressRes.isEmpty()) {
                    Address address = addressRes.get(0);
                    int maxAddressIndex = address.getMaxAddressLineIndex();
                    for (int index = 0; index <= maxAddressIndex; index++) {
                        if (index == 0) {
                            sb.append(address.getAddressLine(index));
                        } else {
                            sb.append("\n").append(address.getAddressLine(index));
                        }
                    }
                    // A message is posted only when at least one address is found; no results or
                    // any thrown exception post nothing, so the row keeps its previous text.
                    handler.sendMessage(handler.obtainMessage(0, sb.toString()));
                }
            } catch (Exception e) {
            }
        });

    }

    /**
     * Fallback binding for types not handled in setIconByType: it hides the right arrow and sound
     * layout, sets the system icon, and sends follow applications and invitations to their own
     * binders.
     */
    private void handlerSystemMsg(ViewHolder holder, PushMessage message) {
        holder.setViewVisibility(R.id.iv_right, View.GONE);
        holder.setImagetSrc(R.id.iv_message_type, R.drawable.message_system_icon);
        holder.setViewVisibility(R.id.list_msg_layout_sound, View.GONE);

        switch (message.getType()) {
            // 申请关注
            case TYPE_APPLY_FOLLOW:
                handlerApplyFollowMsg(holder, message);
                break;
            // 邀请关注
            case TYPE_INVITE_FOLLOW:
                hanlerInviteFollowMsg(holder, message);
                break;
            default:
                holder.setText(R.id.tv_content, checkMsg(message));
                break;
        }
    }

    /**
     * Binds a follow invitation; when the current user is the inviting admin it shows only a text
     * naming both phones and the watch, otherwise it shows the request with buttons that reflect
     * the stored state.
     */
    private void hanlerInviteFollowMsg(ViewHolder holder, PushMessage message) {
        String msg;
        // The watch is named by its name when present, else by its IMEI.
        if (message.getAdminId() == App.getInstance().getUser_2().getId()) {
            msg = String.format(mContext.getString(R.string.message_phone_apply_other_attention), CommonUtils.respaceJtoA(message.getAdminMobile()), CommonUtils.respaceJtoA(message.getMemberMobile()),
                    !StringUtil.isEmpty(message.getName()) ? message.getName() : message.getImei());
            // 不显示操作按钮
            holder.setViewVisibility(R.id.list_msg_layout_btn, View.GONE);
        } else {
            String shortName = !TextUtils.isEmpty(message.getName()) ? message.getName() : message.getImei();
            // Without an admin mobile the request text repeats the watch name in the phone slot.
            String phone = TextUtils.isEmpty(message.getAdminMobile()) ? shortName : CommonUtils.respaceJtoA(message.getAdminMobile());
            msg = String.format(mContext.getString(R.string.message_phone_apply_attention), phone, shortName);
            // 显示操作按钮
            holder.setViewVisibility(R.id.list_msg_layout_btn, View.VISIBLE);
            // State -1 shows only a disabled refused button, 0 hides the button layout, and 1
            // shows only a disabled agreed button; the fall-through from case 1 into default has
            // no effect. Any other state leaves the layout visible and the buttons as a recycled
            // row last had them.
            switch (message.getState()) {
                // -1：拒绝（消息置灰）
                case -1:
                    holder.setViewVisibility(R.id.list_msg_btn_accept, View.GONE);
                    holder.setViewVisibility(R.id.list_msg_btn_refuse, View.VISIBLE);
                    holder.setText(R.id.list_msg_btn_refuse, R.string.has_refuse);
                    // 按钮置灰
                    holder.setClickEnabled(R.id.list_msg_btn_accept, false);
                    holder.setClickEnabled(R.id.list_msg_btn_refuse, false);
                    break;
                // 0：接受/拒绝
                case 0:
                    holder.setViewVisibility(R.id.list_msg_layout_btn, View.GONE);
                    break;
                // 1：已同意（消息置灰）
                case 1:
                    holder.setViewVisibility(R.id.list_msg_btn_accept, View.VISIBLE);
                    holder.setViewVisibility(R.id.list_msg_btn_refuse, View.GONE);
                    holder.setText(R.id.list_msg_btn_accept, R.string.has_agreed);
                    // 按钮置灰
                    holder.setClickEnabled(R.id.list_msg_btn_accept, false);
                    holder.setClickEnabled(R.id.list_msg_btn_refuse, false);
                default:
                    break;
            }

        }
        holder.setText(R.id.tv_content, msg);
    }

    /**
     * Binds a follow application; the wording and the buttons depend on whether the current user
     * is the message's member and on the stored state (-1 refused, 0 pending, 1 agreed).
     */
    private void handlerApplyFollowMsg(ViewHolder holder, PushMessage message) {
        String msg;
        // When the current user is the member, a pending request hides the buttons entirely, so
        // this user cannot answer it.
        if (message.getMemberId() == user.getId()) {
            // push申请加好友的消息
            if (!StringUtil.isEmpty(message.getName())) {
                msg = String.format(mContext.getString(R.string.message_apply_attention), message.getName());

            } else {
                msg = String.format(mContext.getString(R.string.message_apply_attention), message.getImei());
            }
            holder.setText(R.id.tv_content, msg);

            switch (message.getState()) {
                // -1：拒绝（消息置灰）
                case -1:
                    // 显示操作按钮
                    holder.setViewVisibility(R.id.list_msg_layout_btn, View.VISIBLE);
                    holder.setViewVisibility(R.id.list_msg_btn_accept, View.GONE);
                    holder.setViewVisibility(R.id.list_msg_btn_refuse, View.VISIBLE);
                    holder.setText(R.id.list_msg_btn_refuse, R.string.has_refuse);
                    // 按钮置灰
                    holder.setClickEnabled(R.id.list_msg_btn_accept, false);
                    holder.setClickEnabled(R.id.list_msg_btn_refuse, false);
                    break;
                // 0：接受/拒绝
                case 0:
                    // 不显示操作按钮
                    holder.setViewVisibility(R.id.list_msg_layout_btn, View.GONE);
                    break;
                // 1：已同意（消息置灰）
                case 1:
                    // 显示操作按钮
                    holder.setViewVisibility(R.id.list_msg_layout_btn, View.VISIBLE);

                    holder.setViewVisibility(R.id.list_msg_btn_accept, View.VISIBLE);
                    holder.setViewVisibility(R.id.list_msg_btn_refuse, View.GONE);
                    holder.setText(R.id.list_msg_btn_accept, R.string.has_agreed);
                    // 按钮置灰
                    holder.setClickEnabled(R.id.list_msg_btn_accept, false);
                    holder.setClickEnabled(R.id.list_msg_btn_refuse, false);
                default:
                    break;
            }

        } else {
            // push申请加好友的消息
            if (!StringUtil.isEmpty(message.getName())) {
                // Otherwise the text names the member's phone and the watch, falling back to the
                // IMEI when the watch has no name.
                msg = String.format(mContext.getString(R.string.message_apply_attention_byphone), CommonUtils.respaceJtoA(message.getMemberMobile()), message.getName());
            } else {
                msg = String.format(mContext.getString(R.string.message_apply_attention_byphone), CommonUtils.respaceJtoA(message.getMemberMobile()), message.getImei());
            }
            holder.setText(R.id.tv_content, msg);
            holder.setViewVisibility(R.id.list_msg_layout_btn, View.VISIBLE);
            switch (message.getState()) {
                // -1：拒绝（消息置灰）
                case -1:
                    holder.setViewVisibility(R.id.list_msg_btn_accept, View.GONE);
                    holder.setViewVisibility(R.id.list_msg_btn_refuse, View.VISIBLE);
                    holder.setText(R.id.list_msg_btn_refuse, R.string.has_refuse);
                    // 按钮置灰
                    holder.setClickEnabled(R.id.list_msg_btn_accept, false);
                    holder.setClickEnabled(R.id.list_msg_btn_refuse, false);
                    break;
                // 0：接受/拒绝
                case 0:
                    // For a pending request both buttons are shown with their normal labels and
                    // re-enabled, undoing the disabled state a recycled row may carry.
                    if (message.getMemberId() == user.getId()) {
                        holder.setViewVisibility(R.id.list_msg_btn_accept, View.VISIBLE);
                        holder.setViewVisibility(R.id.list_msg_btn_refuse, View.VISIBLE);
                        holder.setText(R.id.list_msg_btn_accept, R.string.agree);
                        holder.setText(R.id.list_msg_btn_refuse, R.string.refuse);
                    } else {
                        holder.setViewVisibility(R.id.list_msg_btn_accept, View.VISIBLE);
                        holder.setViewVisibility(R.id.list_msg_btn_refuse, View.VISIBLE);
                        holder.setText(R.id.list_msg_btn_accept, R.string.agree);
                        holder.setText(R.id.list_msg_btn_refuse, R.string.refuse);
                    }
                    // 按钮可点击
                    holder.setClickEnabled(R.id.list_msg_btn_accept, true);
                    holder.setClickEnabled(R.id.list_msg_btn_refuse, true);
                    break;
                // 1：已同意（消息置灰）
                case 1:
                    // For an agreed request the content text is replaced with the agreed wording
                    // after the buttons are set.
                    holder.setViewVisibility(R.id.list_msg_btn_accept, View.VISIBLE);
                    holder.setViewVisibility(R.id.list_msg_btn_refuse, View.GONE);
                    holder.setText(R.id.list_msg_btn_accept, R.string.has_agreed);
                    // 按钮置灰
                    holder.setClickEnabled(R.id.list_msg_btn_accept, false);
                    holder.setClickEnabled(R.id.list_msg_btn_refuse, false);
                    if (!StringUtil.isEmpty(message.getName())) {
                        msg = String.format(mContext.getString(R.string.message_apply_attention_byphone_agree), CommonUtils.respaceJtoA(message.getMemberMobile()), message.getName());
                    } else {
                        msg = String.format(mContext.getString(R.string.message_apply_attention_byphone_agree), CommonUtils.respaceJtoA(message.getMemberMobile()), message.getImei());
                    }
                    holder.setText(R.id.tv_content, msg);
                default:
                    break;
            }
        }
    }

    /**
     * Resets the four type-dependent views on every bind, since a recycled row may still hold
     * another type's layout; location, battery, fence-out and motion types show the right arrow,
     * records swap the text for the sound layout, and all other types, including fence entry, get
     * plain text without the arrow.
     */
    private void setViewByType(ViewHolder holder, PushMessageType type) {
        switch (type) {
            case TYPE_SOS:
            case TYPE_CURRENT_POSITION:
            case TYPE_CALL_POSITION:
            case TYPE_POWEROFF_POSITION:
            case TYPE_ELECTRIC:
            case TYPE_OPEN_LOW_POWER:
            case TYPE_CLOSE_LOW_POWER:
            case TYPE_RANGE_OUT:
            case TYPE_STATE_STATIC:
            case TYPE_STATE_MOVMENT:
                holder.setViewVisibility(R.id.iv_right, View.VISIBLE);
                holder.setViewVisibility(R.id.list_msg_layout_btn, View.GONE);
                holder.setViewVisibility(R.id.list_msg_layout_sound,View.GONE);
                holder.setViewVisibility(R.id.tv_content, View.VISIBLE);
                break;
            case TYPE_TAKEPIC:
                holder.setViewVisibility(R.id.iv_right, View.GONE);
                holder.setViewVisibility(R.id.list_msg_layout_btn, View.GONE);
                holder.setViewVisibility(R.id.list_msg_layout_sound,View.GONE);
                holder.setViewVisibility(R.id.tv_content, View.VISIBLE);
                break;
            case TYPE_RECORD:
                holder.setViewVisibility(R.id.iv_right, View.GONE);
                holder.setViewVisibility(R.id.list_msg_layout_btn, View.GONE);
                holder.setViewVisibility(R.id.list_msg_layout_sound, View.VISIBLE);
                holder.setViewVisibility(R.id.tv_content, View.GONE);
                break;
            default:
                holder.setViewVisibility(R.id.iv_right, View.GONE);
                holder.setViewVisibility(R.id.list_msg_layout_btn, View.GONE);
                holder.setViewVisibility(R.id.list_msg_layout_sound, View.GONE);
                holder.setViewVisibility(R.id.tv_content, View.VISIBLE);
                break;
        }
    }

    /**
     * 根据信息产生时间返回显示文本：
     * 今天 或者 昨天 或者 月-日，换行后为 时:分
     */
    public String formatDate(String dateStr) {
        // A null date returns the app name string resource rather than a time.
        if (dateStr == null) {
            return mContext.getString(me.jessyan.autosize.R.string.app_name);
        }
        // Expects a date part and a time part separated by a space; input with no space returns a
        // single space.
        String dateList[] = dateStr.split(" ");
        if (dateList.length > 1) {
            long days = CommonUtils.getOffsetDate(dateList[0]);
            // The time keeps everything before its last colon, so "14:30:15" becomes "14:30"; when
            // the last colon is at index 1 or earlier, or there is none, the time part is empty.
            String hs = dateList[1].lastIndexOf(":") - 1 > 0 ? dateList[1].substring(0, dateList[1].lastIndexOf(":")) : "";
            // A day offset of 0 gives the today label and 1 the yesterday label, each with a
            // leading space and the time on the next line.
            if (days == 0) {
                return dateList[0] = " " + mContext.getString(R.string.home_today) + "\r\n" + hs;
            }
            if (days == 1) {
                return dateList[0] = " " + mContext.getString(R.string.home_yestoday) + "\r\n" + hs;
            }

            // Other days show the second and third dash-separated fields of the date part; a date
            // part with fewer than three fields is shown whole.
            String dates[] = dateList[0].split("-");
            if (dates.length > 2) {
                return dates[1] + "-" + dates[2] + "\r\n" + hs;
            } else {
                return dateList[0] + "\r\n" + hs;
            }

        } else {
            return " ";
        }
    }

    /**
     * Picks display text: the remark first, then the message, skipping empty values and the
     * literal text "null" in any letter case; returns an empty string when neither qualifies.
     */
    private String checkMsg(PushMessage message) {
        if (!StringUtil.isEmpty(message.getRemark())
                && !"null".equalsIgnoreCase(message.getRemark())) {
            return message.getRemark();
        } else if (!StringUtil.isEmpty(message.getMsg())
                && !"null".equalsIgnoreCase(message.getMsg())) {
            return message.getMsg();
        } else {
            return "";
        }
    }

    /**
     * Animation of the row currently showing the playing drawable; null until some row first
     * plays.
     */
    private AnimationDrawable adPlaying;

    /**
     * Handles the accept, refuse and record controls of a row; accept and refuse show a progress
     * dialog and send the message to the server, and the reply comes back in
     * ApiCallback.onApiResult with the message as userData.
     */
    private void handlerViewHolderOnClick(int id, final int position, ViewHolder holder) {
        PushMessage pushMessage = getItemData(position);

        switch (id) {
            case R.id.list_msg_btn_accept:
                ProgressHUD.showProgress(mContext, R.string.loading);
                SWHttpApi.passApply(mApiCallback, pushMessage);
                break;
            case R.id.list_msg_btn_refuse:
                ProgressHUD.showProgress(mContext, R.string.loading);
                SWHttpApi.refuseApply(mApiCallback, pushMessage);
                break;
            case R.id.list_msg_iv_record:
                // Any running animation is stopped first, so a pause leaves the row's animation
                // stopped and a new row never shares a running animation with an old one.
                LogUtil.e("isPlay:" + adPlaying);
                if (adPlaying != null) {
                    adPlaying.stop();
                }
                // Tapping the owning row toggles between pause and resume; resuming re-registers
                // the completion listener that clears ownership and tells the owner's handler.
                if (currentPlayFlag == position) {
                    // 当前位置为点击的位置
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play);
                        adPlaying = (AnimationDrawable) holder.getImageDrawable(R.id.list_msg_iv_record);
                        adPlaying.start();
                        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                            currentPlayFlag = -1;
                            adPlaying.stop();
                            holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play_normal);
                            mHandler.sendEmptyMessage(0);
                        });
                    }
                } else {
                    // 播放新位置的音频
                    currentPlayFlag = position;
                    holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play);
                    adPlaying = (AnimationDrawable) holder.getImageDrawable(R.id.list_msg_iv_record);
                    adPlaying.start();
                    mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                        currentPlayFlag = -1;
                        adPlaying.stop();
                        holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play_normal);
                        mHandler.sendEmptyMessage(0);
                    });
                    // A false result means no URL or a local failure; ownership is cleared and the
                    // download-failed toast is shown.
                    if (!playRecord(pushMessage, holder)) {
                        currentPlayFlag = -1;
                        ToastUtil.show(mContext, mContext.getString(R.string.message_download_failed));
                    }
                }
                break;
            default:
        }
    }

    /**
     * Plays the record from a cached copy named after the last URL segment inside the app's Voice
     * directory, or starts a download to that path; returns true in both cases, since the download
     * continues asynchronously.
     */
    private boolean playRecord(PushMessage pushMessage, ViewHolder holder) {
        try {
            String tapUrl = pushMessage.getFullTapUrl();
            // An empty URL stops the animation, restores the idle icon and reports failure without
            // touching the player.
            if (StringUtil.isEmpty(tapUrl)) {
                adPlaying.stop();
                holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play_normal);
                return false;
            }
            int index = tapUrl.lastIndexOf("/");
            String name = tapUrl.substring(index + 1);
            localPath = CommonUtils.getDir(mContext) + "Voice/" + name;
            // The shared player is reset before a new data source is set, because it may still
            // hold the previous record.
            mediaPlayer.reset();
            if (new File(localPath).exists()) {
                mediaPlayer.setDataSource(localPath);
                // prepare runs on the calling thread, so a cached record starts playing before
                // this method returns.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                // The message goes along as userData so onSuccess can compare its holder id with
                // the current holder before playing the downloaded file.
                FileApi.downloadFile(mApiCallback, tapUrl, localPath, pushMessage);
            }
        } catch (Exception e) {
            // Any failure while loading restores the idle icon and reports false to the caller.
            e.printStackTrace();
            holder.setImagetSrc(R.id.list_msg_iv_record, R.drawable.record_play_normal);
            return false;
        }
        return true;
    }

    /**
     * Shows the playback error toast, clears ownership and stops the current animation; it expects
     * adPlaying to be set, which holds once a record row has been tapped.
     */
    private void toastfileeorrer() {
        ToastUtil.show(mContext, mContext.getString(R.string.paly_erreor));
        currentPlayFlag = -1;
        adPlaying.stop();
    }

    /**
     * Stops playback only if the player is playing; a paused record keeps its state and
     * currentPlayFlag is left unchanged.
     */
    public void stopPlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Clears ownership so that on the next bind no row shows the playing drawable.
     */
    public void resetCurrentPlayFlag(){
        currentPlayFlag = -1;
    }

    /**
     * Asks before deleting; the context must be an Activity because its layout inflater builds the
     * dialog view.
     */
    private void showDeleteDialog(int position) {

        View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dialog_message_delete, null);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnOk = view.findViewById(R.id.btn_ok);
        LocationFrequenyDialog dlg = new LocationFrequenyDialog(mContext, R.style.dw_dialog, view);
        // The message is read now, so the dialog acts on the item that was long-pressed even if
        // positions shift while it is open.
        final PushMessage pushMessage = getItemData(position);

        btnCancel.setOnClickListener(v -> {
                dlg.dismiss();
        });
        btnOk.setOnClickListener(v -> {
                dlg.dismiss();
            ProgressHUD.showProgress(mContext, R.string.zzsc);
            // Push messages, custom notifications and other system messages each use their own
            // delete request; the custom one also sends the user id and the holder id, which needs
            // mHolder set.
            if (pushMessage.isPushMsg()) {
                SWHttpApi.delPushMessage(mApiCallback, pushMessage);
            } else if (pushMessage.getType() == PushMessageType.TYPE_CUSTOM_NOTIFY) {
                // 自定义通知使用单独的删除接口
                SWHttpApi.deleteLatestMessage(mApiCallback, pushMessage, user.getId(), mHolder.getHolderId());
            } else {
                SWHttpApi.delSystemMsgList(mApiCallback, pushMessage);
            }

        });
        dlg.show();
    }

    /**
     * Receives server and download replies; each is matched to the current holder through the
     * PushMessage passed as userData, so replies for another holder's messages do not touch this
     * list or its progress dialog.
     */
    class ApiCallback extends BaseApi.SampleCallback {

        @Override
        public void onSuccess(Object result, ApiEnum ae, Object userData) {
            // userData is always cast to PushMessage, so every request sent with this callback
            // must pass one.
            PushMessage pushMessage = (PushMessage) userData;
                if (pushMessage.getHolderId() == mHolder.getHolderId()) {
                    switch (ae) {
                        // A finished download plays from localPath, the path of the most recently
                        // requested record; any error shows the playback error toast and clears
                        // ownership.
                        case DOWNLOAD_FILE:
                            try {
                                mediaPlayer.setDataSource(localPath);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                toastfileeorrer();
                            }
                            break;
                        default:
                            // Other successful results are handed to the base class.
                            super.onSuccess(result, ae, userData);
                            break;
                    }
                }
        }

        @Override
        public void onApiResult(boolean success, String errMsg, ApiEnum ae, ReturnBean<?> resultObj, Object userData) {
            PushMessage pushMessage;
            switch (ae) {
                case DEL_SYSMSG:
                case DEL_PUSH_MESSAGE:
                case DELETE_USER_MESSAGE:
                    // A successful delete removes the message from the database whatever its
                    // holder, but removes it from the list and closes the progress dialog only
                    // when it belongs to the current holder.
                    pushMessage = (PushMessage) userData;
                    if (success) {
                        DBHelper.deletePushMessageByMessageId(pushMessage.getMessageId());
                        if (pushMessage.getHolderId() == mHolder.getHolderId()) {
                            removeData(pushMessage);
                            notifyDataSetChanged();
                            ProgressHUD.dismissProgress(mContext);
                        }
                    } else {
                        if (pushMessage.getHolderId() == mHolder.getHolderId()) {
                            if(resultObj != null) {
                                // Failures show the server's message when a result body exists and
                                // otherwise a default failure text.
                                ProgressHUD.dismissProgress(mContext,false,resultObj.getMessage());
                            } else {
                                ProgressHUD.dismissProgress(mContext,false,R.string.progress_dialog_msg_failed_default);
                            }
                        }
                    }

                    break;
                case PASS_APPLY:
                case AGREE_REFUSE:
                    pushMessage = (PushMessage) userData;
                    if (success) {
                        // PASS_APPLY stores state 1 and AGREE_REFUSE stores -1, in the database
                        // and on the in-memory message, so the redraw shows the agreed or refused
                        // button.
                        DBHelper.updatePushMessageState(pushMessage.getMessageId(), ae == ApiEnum.PASS_APPLY ? 1 : -1);
                        pushMessage.setState(ae == ApiEnum.PASS_APPLY ? 1 : -1);
                    }
                    if (pushMessage.getHolderId() == mHolder.getHolderId()) {
                        if (success) {
                            notifyDataSetChanged();
                            ProgressHUD.dismissProgress(mContext, true, R.string.message_operation_success);
                        } else {
                            ProgressHUD.dismissProgress(mContext, false, R.string.message_operation_failed);
                        }
                    }
                    break;
                // Any download result arriving here is treated as a playback failure.
                case DOWNLOAD_FILE:
                    toastfileeorrer();
                    break;

                default:
                    break;
            }
        }
    }

}
