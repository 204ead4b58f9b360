/*
 * Binds day pictures into square grid cells of a fixed width and switches between two click modes.
 * In choose mode each cell shows a marker, and taps toggle the picture's selected flag while
 * keeping BabyPictureActivity's shared selection list in step, capped at 9 entries. Otherwise a
 * tap opens BabySinglePictureActivity with the whole list and the tapped position, for a result
 * under DELETE_CODE.
 */
package com.vellebex.watch.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.vellebex.utils.GlideUtil;
import com.vellebex.watch.bean.DayPictureBean;
import com.vellebex.watchfamily.R;
import com.recyclerloadandrefresh.library.BaseViewHolder;
import com.recyclerloadandrefresh.library.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends CommonAdapter<DayPictureBean> {

    private Context mContext;
    private int mWidth;
    private boolean isChooseState;
    /**
     * Same list reference given to the superclass. It is cast to ArrayList when passed to the
     * viewer, so callers must supply an ArrayList.
     */
    private List<DayPictureBean> dayPictureList;

    public GridViewAdapter(List<DayPictureBean> mDatas, Context context, int layoutId, int showWidth, boolean
            isChooseState) {
        super(mDatas, context, layoutId);
        this.mContext = context;
        this.mWidth = showWidth;
        this.isChooseState = isChooseState;
        this.dayPictureList = mDatas;
    }

    /**
     * Only rows bound after this call see the new mode. Already visible rows change only when they
     * are bound again.
     */
    public void setChooseState(boolean isChooseState) {
        this.isChooseState = isChooseState;
    }

    @Override
    public void convert(final BaseViewHolder holder, final DayPictureBean data, final int postion) {
        holder.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hanlerItemViewOnClickListener(holder, data, postion);
            }
        });

        // Uses the same value for width and height, so every cell is square.
        holder.setItemLayoutParams(mWidth, mWidth);
        holder.setImageByUrl(R.id.gridView_picture, new BaseViewHolder.HolderImageLoader(data.getThumbnailUrl()) {
            @Override
            public void displayImage(Context context, ImageView imageView, String url) {
                GlideUtil.showImage(mContext, url, imageView);
            }
        });

        if (isChooseState) {
            holder.setViewVisibility(R.id.gridView_choose, View.VISIBLE);
            // The marker image follows the picture's selected flag, so it stays right after the
            // row is recycled.
            if (data.isSelected())
                holder.setBackgroundResource(R.id.gridView_choose, R.drawable.icon_gridview_item_choose);
            else
                holder.setBackgroundResource(R.id.gridView_choose, R.drawable.icon_gridview_item_normal);
        } else {
            holder.setViewVisibility(R.id.gridView_choose, View.GONE);
        }
    }

    private void hanlerItemViewOnClickListener(BaseViewHolder holder, DayPictureBean data, int position) {
        if (isChooseState) {
            if (data.isSelected()) {
                data.setSelected(false);
                holder.setBackgroundResource(R.id.gridView_choose, R.drawable.icon_gridview_item_normal);
                // The flag on the item and the shared selection list are updated together, which
                // keeps them consistent.
                BabyPictureActivity.removeFromSelectList(data);
            } else {
                // At most 9 pictures can be selected. With 8 selected the next tap is accepted,
                // and with 9 selected it shows the limit message instead.
                if (BabyPictureActivity.getSelectListSize() < 9) {
                    data.setSelected(true);
                    holder.setBackgroundResource(R.id.gridView_choose, R.drawable.icon_gridview_item_choose);
                    BabyPictureActivity.addSelectPicture(data);
                } else {
                    Toast.makeText(mContext, R.string.baby_picture_select_limit, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, BabySinglePictureActivity.class);
            // The viewer gets the full list and the tapped index, so the user can swipe to the
            // pictures on either side.
            intent.putExtra("dayPictureList", (ArrayList<DayPictureBean>) dayPictureList);
            intent.putExtra("position", position);
            ((FragmentActivity) mContext).startActivityForResult(intent, BabyPictureActivity.DELETE_CODE);
        }
    }

}
