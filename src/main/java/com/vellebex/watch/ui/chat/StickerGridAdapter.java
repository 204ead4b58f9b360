/*
 * Adapter for one page of a sticker grid. It also handles its own item clicks. Each cell shows a
 * drawable from a slice of ChatDatabase.STICKER_LIST. A tap builds a sticker ChatMsgDTO, sends it
 * through AmrManager and then notifies the optional listener. Whether the holder's device is
 * Android, fixed in the five-argument constructor, decides the key format and message type.
 */
package com.vellebex.watch.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.watch.bean.ChatMsgDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watchfamily.R;

import java.util.Locale;

public class StickerGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    
    private Context context;
    private int pagerIndex = 0;
    private int pagerSize = 8;
    private User currentUser;
    private HolderInfo currentHolder;
    
    public interface StickerAdapterOnItemClickListener {
        
        void onStickerItemClick();
    }

    private StickerAdapterOnItemClickListener onItemClickListener;

    /**
     * Only the five-argument constructor sets this flag. The three-argument one leaves it false.
     */
    private boolean androidDeviceFlag;
    
    public void setOnItemClickListener(StickerAdapterOnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public StickerGridAdapter(Context context, User currentUser, HolderInfo currentHolder) {
        this.context = context;
        this.currentUser = currentUser;
        this.currentHolder = currentHolder;
        // Defaults to page 0 with 8 stickers.
        this.pagerIndex = 0;
        this.pagerSize = 8;
    }

    public StickerGridAdapter(Context context, User currentUser, HolderInfo currentHolder, int page, int pagerSize) {
        this.context = context;
        this.currentUser = currentUser;
        this.currentHolder = currentHolder;
        this.pagerIndex = page;
        this.pagerSize = pagerSize;
        this.androidDeviceFlag =  DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype());

    }

    // 填充表情的key
    @Override
    public String getItem(int position) {
        // The location is the 1-based global index. Page 1 with size 8, position 3 gives 12, sent
        // as "212" to Android devices and "12" otherwise.
        int location = position+pagerIndex*pagerSize + 1;
        if(androidDeviceFlag){
            return String.format(Locale.getDefault(), "2%02d", location);
        }

        return location+"";
    }
    
    @Override
    public int getCount() {
        // The count is always pagerSize. STICKER_LIST must hold at least (pagerIndex + 1) *
        // pagerSize entries, or getItemId indexes past its end.
        return pagerSize;
    }
    
    @Override
    public long getItemId(int position) {
        return ChatDatabase.STICKER_LIST[position+pagerIndex*pagerSize];
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageview = null;
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.chat_expression_item, null);
        imageview = view.findViewById(R.id.ivExpre);
        imageview.setImageResource((int)getItemId(position));
        // A 90dp minimum height keeps sticker rows a fixed height.
        view.setMinimumHeight(CommonUtils.dip2px(context, 90));
        return view;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long msgTime = System.currentTimeMillis();
        ChatMsgDTO msgBean = new ChatMsgDTO();
        msgBean.setMsgTime(msgTime);
        msgBean.setMsg(getItem(position));
        // Android devices get type 5 and others type 2, matching the flag passed to sendChatMsg.
        if (androidDeviceFlag) {
            msgBean.setMsgType(5);
        }
        else {
            msgBean.setMsgType(2);
        }
        msgBean.setFrom(String.valueOf(currentUser.getId()));
        msgBean.setTo(String.valueOf(currentHolder.getHolderId()));
        AmrManager.getManager(context).sendChatMsg(msgBean, androidDeviceFlag, false);
        if (onItemClickListener != null) {
            onItemClickListener.onStickerItemClick();
        }
    }
    
}
