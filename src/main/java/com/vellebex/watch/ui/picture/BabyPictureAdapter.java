/*
 * Binds each day group of the album to a row: month and day labels, a title with the holder's name
 * and count, a favor button, a load-more button and a grid of that day's pictures. Every bind
 * builds a new GridViewAdapter over that day's files with the current choose state, so
 * setChooseState takes effect only after the list is notified. Favor and load-more clicks send
 * requests with a DataCallBack tied to the clicked row's holder and bean. Its results update the
 * bean in place and then either change that row directly or refresh the whole adapter.
 */
package com.vellebex.watch.ui.picture;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.bean.DayPictureBean;
import com.vellebex.watch.bean.HolderAlbumDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.MeasureGridView;
import com.vellebex.utils.CommonRecyclerAdapter;
import com.vellebex.utils.MultiTypeSupport;
import com.vellebex.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BabyPictureAdapter extends CommonRecyclerAdapter<HolderAlbumDTO> {
    private Context mContext;
    private HolderInfo holderInfo;
    private User user;
    private Typeface typeface;
    /**
     * Width of each grid cell: the screen width minus 85dp, split into three. For example, 1080px
     * at density 3 gives (1080 - 255) / 3 = 275px.
     */
    private int itemWidth;
    // 选择照片的状态，false 默认/不可选，true 可选
    private boolean isChooseState;

    /**
     * 创建一个单一布局的Adapter
     */
    public BabyPictureAdapter(Context context, int layoutId, List<HolderAlbumDTO> datas, Typeface typeface,
                              HolderInfo holderInfo, User user, boolean isChooseState) {
        super(context, layoutId, datas);
        this.mContext = context;
        this.typeface = typeface;
        this.holderInfo = holderInfo;
        this.user = user;
        this.itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPxInt(context,85)) / 3;
        this.isChooseState = isChooseState;
    }

    /**
     * 创建一个多布局的Adapter
     */
    public BabyPictureAdapter(Context context, MultiTypeSupport<HolderAlbumDTO> multiTypeSupport, List<HolderAlbumDTO> datas,
                              Typeface typeface, HolderInfo holderInfo, User user, boolean isChooseState) {
        // This constructor sets the same fields as the single-layout one; only the way layouts are
        // chosen differs.
        super(context, multiTypeSupport, datas);
        this.mContext = context;
        this.typeface = typeface;
        this.holderInfo = holderInfo;
        this.user = user;
        this.itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPxInt(context,85)) / 3;
        this.isChooseState = isChooseState;
    }

    public void setNotify() {
        this.notifyDataSetChanged();
    }

    public void setChooseState(boolean isChooseState) {
        this.isChooseState = isChooseState;
    }

    @Override
    public void convert(ViewHolder holder, final HolderAlbumDTO pictureBean, final int position, int index) {
        // The listeners are set again on every bind, so a click uses the bean and position from
        // that bind.
        holder.setOnClickListener(new int[] { R.id.picture_load_more, R.id.picture_favor },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlerViewOnClickListener(v, pictureBean, position, holder);
                    }
                });
        // The day string must have at least three dash-separated parts; the second is shown as the
        // month and the third as the day.
        String[] dates = pictureBean.getDay().split("-");
        holder.setTextTypeface(R.id.picture_date_month, typeface)
                .setTextTypeface(R.id.picture_date_day, typeface)
                .setText(R.id.picture_date_month, dates[1])
                .setText(R.id.picture_date_day, dates[2]);
        String strUploadFormat = mContext.getString(R.string.baby_picture_upload_format);
        // The format takes the holder name first and then the day count. A dayMoreFlag of 0 hides
        // load-more, and any other value shows it.
        holder.setText(R.id.picture_title, String.format(Locale.CHINA, strUploadFormat,
                holderInfo.getHolderName(), pictureBean.getDayNum()))
                .setViewVisibility(R.id.picture_load_more, pictureBean.getDayMoreFlag() == 0 ? View.GONE : View.VISIBLE)
                .setBackgroundResource(R.id.picture_favor, pictureBean.isUpvote() ?
                        R.drawable.icon_favor_pressed : R.drawable.icon_favor_normal);
        // A fresh grid adapter is created on every bind, so each row always reflects the current
        // file list and choose state.
        GridViewAdapter adapter = new GridViewAdapter(pictureBean.getFileList(), mContext, R.layout.listitem_gridview_picture,
                itemWidth, isChooseState);
        // The grid adapter is stored as the holder's tag.
        holder.setTag(adapter);
        MeasureGridView gridView = (MeasureGridView) holder.getView(R.id.picture_gridview);
        gridView.setAdapter(adapter);
    }

    private void handlerViewOnClickListener(View v, final HolderAlbumDTO pictureBean, final int position,
                                            final ViewHolder holder) {
        // A new callback is made per click, capturing this row's holder and bean so the response
        // updates them.
        DataCallBack callBack = new DataCallBack(holder, pictureBean, mContext);
        switch (v.getId()) {
            case R.id.picture_favor:
                // A day that is already favored is rejected locally, without sending a request.
                if (pictureBean.isUpvote()) {
                    Toast.makeText(mContext, R.string.baby_picture_already_favor, Toast.LENGTH_SHORT).show();
                } else {
                    SWHttpApi.favorDayPicture(callBack, user.getId(), holderInfo.getHolderId(), pictureBean.getDay());
                }
                break;
            case R.id.picture_load_more:
                ArrayList<DayPictureBean> lists = pictureBean.getFileList();
                // The upload time of the day's last file is the cursor for fetching more, so the
                // file list must not be empty.
                long id = lists.get(lists.size() - 1).getUploadTime();
                SWHttpApi.getDayMorePicture(callBack, user.getId(), holderInfo.getHolderId(), id);
                break;
        }
    }

    /**
     * Handles favor and load-more responses for a single row, using the holder and bean captured
     * when it was clicked.
     */
    class DataCallBack extends BaseApi.SampleCallback{
        private Context context;
        private ViewHolder holder;
        private HolderAlbumDTO data;

        public DataCallBack(ViewHolder holder, HolderAlbumDTO data, Context context) {
            this.holder = holder;
            this.data = data;
            this.context = context;
        }

        @Override
        public void onApiResult(boolean success, String message, ApiEnum ae, ReturnBean<?> re, Object extra) {
            if (success){
                switch (ae) {
                    case FAVOR_DAY_PICTURE:
                        //点赞
                        data.setUpvote(true);
                        holder.setBackgroundResource(R.id.picture_favor, R.drawable.icon_favor_pressed);
                        break;
                    case GET_BABY_DAY_MORE_PICTURE:
                        HolderAlbumDTO albumDTO = (HolderAlbumDTO) re.getObject();
                        if (albumDTO != null) {
                            // New files are appended and the flag is updated. setNotify then
                            // rebinds the rows, which builds a fresh grid adapter over the longer
                            // list.
                            data.getFileList().addAll(albumDTO.getFileList());
                            data.setDayMoreFlag(albumDTO.getDayMoreFlag());
                            holder.setViewVisibility(R.id.picture_load_more,
                                    albumDTO.getDayMoreFlag() == 0 ? View.GONE : View.VISIBLE);
                            setNotify();
                        }
                        break;
                }
            }else {
                switch (ae) {
                    case GET_BABY_DAY_MORE_PICTURE:
                        Toast.makeText(context, R.string.baby_picture_load_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case FAVOR_DAY_PICTURE:
                        // One specific failure code gets the already-favored message instead of
                        // the generic one. This branch reads re, so it must not be null.
                        if ("40602".equals(re.getCode())){
                            Toast.makeText(context, R.string.baby_picture_already_favor, Toast.LENGTH_SHORT).show();
                        }else
                        Toast.makeText(context, R.string.baby_picture_favor_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
