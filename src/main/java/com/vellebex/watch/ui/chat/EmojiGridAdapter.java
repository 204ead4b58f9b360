/*
 * Adapter for one page of an emoji keyboard in a RecyclerView. The cells are a slice of
 * ChatDatabase.EMOJI_LIST, then an empty filler when the page holds fewer than 15 emojis, then a
 * delete key and a send key. getItemViewType decides each position's role, and onCreateViewHolder,
 * onBindViewHolder and the click dispatcher all branch on it, so they must agree on the layout.
 * Tapping an emoji appends an image span carrying its key text to the EditText. Delete removes the
 * last span or one character. Send builds a ChatMsgDTO, passes it to AmrManager, clears the input
 * and notifies the listener.
 */
package com.vellebex.watch.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.EmojiFilter;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.bean.ChatMsgDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.ChatMessageType;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watchfamily.R;

import java.util.Locale;

import org.xutils.common.util.LogUtil;

/**
 * 表情的grid view适配器
 */

public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridAdapter.ViewHolder> {
    private static final int TYPE_EMOTICON = 0; // 表情类型 
    private static final int TYPE_DELETE = 1; // 点击删除键的类型 
    private static final int TYPE_SUBMIT = 2; // 点击提交键的类型
    /**
     * Used only on pages with fewer than 15 emojis, to fill the cell in front of the delete key.
     */
    private static final int TYPE_EMPTY = 3; // 空白占位的类型
    
    private Context context;
    private HolderInfo currentHolder;
    private User currentUser;
    private EditText inputText;
    private int pageIndex = 0;
    /**
     * getItemCount and getItemViewType compare against the literal 15, not this field, so a custom
     * page size changes how many keys the page gets.
     */
    private int mPageSize = 15;
    /**
     * The drawable ids shown on this page. Its length, not mPageSize, sets the number of emoji
     * cells.
     */
    private int[] resIds = null;
    private EmojiAdapterOnItemClickListener onItemClickListener;

    public interface EmojiAdapterOnItemClickListener {

        void onEmojiItemClick(ChatMessageType messageType);
    }

    public void setOnItemClickListener(EmojiAdapterOnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Throws NullPointerException for a null user or holder. Page 1 copies 14 ids from index 15,
     * giving 14 emojis plus filler, delete and send, which is 17 cells. Any other page copies 15
     * ids from index pageIndex * 15, giving 15 emojis plus delete and send, also 17 cells.
     * arraycopy throws if EMOJI_LIST is shorter than the slice asked for.
     */
    public EmojiGridAdapter(Context context, User user, HolderInfo selectedHolder, EditText inputText,
                            int pageIndex) {
        if (user == null) {
            throw new NullPointerException("user");
        }
        if (selectedHolder == null) {
            throw new NullPointerException("bean");
        }
        this.context = context;
        this.currentUser = user;
        this.currentHolder = selectedHolder;
        this.inputText = inputText;
        this.pageIndex = pageIndex;
        if (pageIndex == 1) {
            resIds = new int[mPageSize - 1];
            System.arraycopy(ChatDatabase.EMOJI_LIST, pageIndex * mPageSize, resIds, 0, mPageSize - 1);
        }
        else {
            resIds = new int[mPageSize];
            System.arraycopy(ChatDatabase.EMOJI_LIST, pageIndex * mPageSize, resIds, 0, mPageSize);
        }
    }

    /**
     * Both branches copy pageSize ids starting at pageIndex * pageSize, so page 2 with size 20
     * shows EMOJI_LIST[40..59].
     */
    public EmojiGridAdapter(Context context, User user, HolderInfo selectedHolder, EditText inputText,
                            int pageIndex, int pageSize) {
        if (user == null) {
            throw new NullPointerException("user");
        }
        if (selectedHolder == null) {
            throw new NullPointerException("bean");
        }
        this.context = context;
        this.currentUser = user;
        this.currentHolder = selectedHolder;
        this.inputText = inputText;
        this.pageIndex = pageIndex;
        this.mPageSize = pageSize;
        resIds = new int[mPageSize];
        if (pageIndex == 1) {
            // Page 1 starts at size, as the click and key indexing expect; e.g. size 20 starts at
            // index 20.
            System.arraycopy(ChatDatabase.EMOJI_LIST, pageIndex * mPageSize, resIds, 0, mPageSize);
        }
        else{
            System.arraycopy(ChatDatabase.EMOJI_LIST, pageIndex * mPageSize, resIds, 0, mPageSize);
        }
    }

    /**
     * Handles every cell tap and branches on the tapped position's view type.
     */
    private EmojiGridAdapter.OnItemClickListener mOnItemClickListener = new EmojiGridAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            LogUtil.e("position:" + position);
            if (getItemViewType(position) == TYPE_DELETE) {
                Spanned message = inputText.getEditableText();
                // When the text holds image spans, the last span returned covers a whole key and
                // its comma, so deleting from its start to its end removes one emoji entirely.
                ImageSpan[] imgSpans = message.getSpans(0, message.length(), ImageSpan.class);
                if (imgSpans != null && imgSpans.length > 0) {
                    int start = message.getSpanStart(imgSpans[imgSpans.length - 1]);
                    int end = message.getSpanEnd(imgSpans[imgSpans.length - 1]);
                    inputText.getText().delete(start, end);
                }
                else {
                    // Plain text loses one character before the cursor. An index of 0 or below
                    // deletes nothing.
                    int index = inputText.getSelectionStart();
                    if (index > 0) {
                        inputText.getText().delete(index - 1, index);
                    }
                }
            }
            else if (getItemViewType(position) == TYPE_EMOTICON) {
                // Text that is not purely emoji (after removing blanks) is cleared first, so an
                // emoji is never appended to typed text.
                if (!EmojiFilter.isEmoji(StringUtil.replaceBlank(inputText.getText().toString()))) {
                    inputText.setText("");
                }
                Bitmap bitmap = null;
                Bitmap bitmapscale = null;
                // Resource index uses pageIndex times mPageSize plus position, matching the
                // constructors' copy offsets.
                bitmap = BitmapFactory.decodeResource(context.getResources(), ChatDatabase.EMOJI_LIST[pageIndex*mPageSize+position]);
                if (bitmap != null) {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    // 设置想要的大小
                    int newWidth = CommonUtils.dip2px(context, 25);
                    int newHeight = CommonUtils.dip2px(context, 25);
                    // 计算缩放比例
                    float scaleWidth = ((float)newWidth) / height;
                    float scaleHeight = ((float)newHeight) / width;
                    // 取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    // 得到新的图片
                    bitmapscale = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                        true);
                    ImageSpan span = new ImageSpan(context, bitmapscale);
                    // The text is the key plus a comma, for example "103," for position 2 on page
                    // 0. The span covers all four characters, so the field shows only the image
                    // while the text still holds the key.
                    SpannableString spanString = new SpannableString(getItem(position) + ",");
                    spanString.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    inputText.append(spanString);
                }
            }
            else if (getItemViewType(position) == TYPE_SUBMIT) {
                ChatMessageType messageType = null;
                String newMsg = inputText.getText().toString();
                String realMsg = StringUtil.replaceBlank(inputText.getText().toString());
                // Empty text sends nothing, but the input is still cleared and the listener still
                // gets called, with a null type.
                if (!StringUtil.isEmpty(newMsg)) {
                    if (EmojiFilter.isEmoji(realMsg)) {
                        // An emoji message drops the trailing comma, so "101,102," is sent as
                        // "101,102".
                        realMsg = newMsg.substring(0, newMsg.lastIndexOf(","));
                        LogUtil.e("msgText:" + realMsg);
                        messageType = ChatMessageType.MSG_CHAT_EMOJI;
                        sendMsg(realMsg, ChatMessageType.MSG_CHAT_EMOJI);
                    }
                    else {
                        // Text is sent as typed, with blanks kept, because newMsg is used and not
                        // realMsg.
                        realMsg = newMsg;
                        messageType = ChatMessageType.MSG_CHAT_TEXT;
                        sendMsg(realMsg, ChatMessageType.MSG_CHAT_TEXT);
                    }
                }
                inputText.setText("");
                if (onItemClickListener != null) {
                    onItemClickListener.onEmojiItemClick(messageType);
                }
            }
        }
    };
    
    public interface OnItemClickListener {
        
        void onItemClick(View view, int position);
        
    }

    @Override
    public int getItemCount() {
        // Fewer than 15 emojis adds filler, delete and send. Otherwise only delete and send are
        // added. For example, 14 ids give 17 cells and 20 ids give 22.
        if (resIds.length < 15)
            return resIds.length + 3;
        return resIds.length + 2;
    }

    // 填充表情的key
    public String getItem(int position) {
        if (position >= 0 && position < resIds.length) {
            // Builds a "1" followed by the 1-based global index in at least two digits. Page 0,
            // position 0 gives "101". Page 1 with size 15, position 3 gives 3 + 15 + 1 = 19, so
            // "119".
            return String.format(Locale.getDefault(), "1%02d",position+mPageSize*pageIndex + 1);
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        // The order is emojis, filler, delete, send on short pages and emojis, delete, send
        // otherwise. Anything past the delete key counts as send.
        if (resIds.length < 15) {
            if (position < resIds.length)
                return TYPE_EMOTICON;
            else if (position == resIds.length)
                return TYPE_EMPTY;
            else if (position == resIds.length + 1) {
                return TYPE_DELETE;
            } else
                return TYPE_SUBMIT;
        }
        else{
            if (position < resIds.length)
                return TYPE_EMOTICON;
            else if (position == resIds.length) {
                return TYPE_DELETE;
            } else
                return TYPE_SUBMIT;
        }
    }

    @Override
    public EmojiGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The delete key reuses the emoji layout with holder type TYPE_EMOTICON, so its ViewHolder
        // looks up ivExpre. The send layout must contain btSend.
        if (viewType == TYPE_EMOTICON) {
            View view = null;
            view = LayoutInflater.from(context).inflate(R.layout.chat_expression_item, null);
            return new EmojiGridAdapter.ViewHolder(view, TYPE_EMOTICON);
        }
        else if (viewType == TYPE_DELETE) {
            View view = null;
            view = LayoutInflater.from(context).inflate(R.layout.chat_expression_item, null);
            return new EmojiGridAdapter.ViewHolder(view, TYPE_EMOTICON);
        }
        else if (viewType == TYPE_EMPTY) {
            View view = null;
            view = LayoutInflater.from(context).inflate(R.layout.chat_expression_item_empty, null);
            return new EmojiGridAdapter.ViewHolder(view, TYPE_EMPTY);
        }
        else {
            View view = null;
            view = LayoutInflater.from(context).inflate(R.layout.grid_bt_send_emoji, null);
            return new EmojiGridAdapter.ViewHolder(view, TYPE_SUBMIT);
        }
    }
    
    @Override
    public void onBindViewHolder(EmojiGridAdapter.ViewHolder holder, final int position) {

            if (getItemViewType(position) == TYPE_EMOTICON) {
                // holder.itemView here is ViewHolder's own field, which hides the base class field
                // and holds the child view found by id, not the inflated root.
                final ImageView imageview = (ImageView)holder.itemView;
                imageview.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 80),
                    CommonUtils.dip2px(context, 60)));

                imageview.setScaleType(ImageView.ScaleType.CENTER);
                // For emoji positions getItemId returns the drawable id from resIds.
                imageview.setImageResource((int)getItemId(position));
                imageview.setPadding(5, 5, 5, 5);
                imageview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is the one captured at bind time and goes to the
                        // dispatcher, which works out the cell's role again from it.
                        mOnItemClickListener.onItemClick(imageview, position);
                    }
                });
            }
            else if (getItemViewType(position) == TYPE_DELETE) {
                final ImageView imageview = (ImageView)holder.itemView;
                imageview.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 75),
                    CommonUtils.dip2px(context, 40)));
                imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageview.setImageResource(R.drawable.btn_chat_delete);
                imageview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(imageview, position);
                    }
                });
            }else if (getItemViewType(position) == TYPE_EMPTY) {
                final ImageView imageview = (ImageView)holder.itemView;
                imageview.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 80),
                    CommonUtils.dip2px(context, 60)));
                imageview.setScaleType(ImageView.ScaleType.CENTER);
                imageview.setImageResource((int)getItemId(position));
                imageview.setPadding(5, 5, 5, 5);

            }
            else {
                // The send key's click listener sits on the btSend view held by the holder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }

    }
    
    @Override
    public long getItemId(int position) {
        // Emoji positions return their drawable id. Every other position returns the position
        // itself.
        if (position < resIds.length)
            return resIds[position];
        return position;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        /**
         * Hides RecyclerView.ViewHolder.itemView. The constructor sets it to the child with the id
         * chosen by type.
         */
        View itemView;
        
        public ViewHolder(View itemView, int type) {
            super(itemView);
            if (type == TYPE_EMOTICON) {
                this.itemView = itemView.findViewById(R.id.ivExpre);
            } else if (type == TYPE_EMPTY) {
                this.itemView = itemView.findViewById(R.id.ivExpreEmpty);
            }else {
                this.itemView = itemView.findViewById(R.id.btSend);
            }
        }
        
    }

    /**
     * 发送消息
     */
    private void sendMsg(String msg, ChatMessageType emojiType) {
        // The sender is the current user's id and the receiver the holder's id. The holder's
        // device type decides the Android flag passed to sendChatMsg.
        long msgTime = System.currentTimeMillis();
        ChatMsgDTO msgBean = new ChatMsgDTO();
        msgBean.setMsgTime(msgTime);
        msgBean.setMsg(msg);
        msgBean.setMsgType(emojiType.getValue());
        msgBean.setFrom(String.valueOf(currentUser.getId()));
        msgBean.setTo(String.valueOf(currentHolder.getHolderId()));
        boolean isAnd =  DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype());
        AmrManager.getManager(context).sendChatMsg(msgBean,isAnd, false);
    }

}
