/*
 * Wraps a PopupWindow holding a ListView of avatar rows, one per HolderInfo, and forwards row taps
 * to an OnMenuItemClickListener together with this menu. create must run before showAtLocation
 * because it builds the window; dismiss tolerates a menu that was never created. The window fills
 * the width, wraps its height and takes focus. It closes on outside touches or on touches reaching
 * its content view. A tag and a lazily created ContentValues let callers attach data to the menu
 * for use in the click callback.
 */
package com.vellebex.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watchfamily.R;

import java.util.List;

/**
 * 弹出菜单工具类。<br/>
 *
 *
 */
public class PopupMenu {
    private Context context;

    private PopupWindow popupWindow;

    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Created on the first getContentValues call and kept for the menu's lifetime.
     */
    private ContentValues contentValues;

    private Object tag;

    /**
     * 构造函数。
     * @param context 上下文
     */
    public PopupMenu(Context context) {
        this.context = context;
    }

    /**
     * @param holders 菜单项，每项显示一个头像。
     * @param onMenuItemClickListener 监听器
     */
    public void create(List<HolderInfo> holders, OnMenuItemClickListener onMenuItemClickListener) {
        // The item listener reads this field at click time rather than capturing the argument.
        this.onMenuItemClickListener = onMenuItemClickListener;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);

        ListView listView = contentView.findViewById(R.id.popup_menu_listview);
        listView.setAdapter(new HolderCapsuleAdapter(context, holders));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A null listener makes row taps do nothing; the menu stays open unless the
                // listener calls dismiss.
                if (PopupMenu.this.onMenuItemClickListener != null) {
                    PopupMenu.this.onMenuItemClickListener.onClick(PopupMenu.this, parent, view, position, id);
                }
            }
        });

        // The last argument makes the window focusable, so it receives key input such as back.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.menu_anim);// 设置动画
        popupWindow.setFocusable(true);
        // Together with the background set below, touches outside the window dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch delivered to the content view itself, rather than taken by a list row,
                // closes the menu; every such event is consumed.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * 隐藏菜单
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 在指定的view下方显示
     * @param v 锚点视图
     * @param gravity 未使用
     * @param x horizontal offset, 单位pixel
     * @param y vertical offset，单位pixel
     */
    public void showAtLocation(View v, int gravity, int x, int y) {
        // popupWindow is null until create runs, so calling this first throws
        // NullPointerException.
        popupWindow.showAsDropDown(v, x, y);
        popupWindow.update();
    }

    /**
     * @return tag
     */
    public Object getTag() {
        return tag;
    }

    /**
     * @param tag tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public ContentValues getContentValues() {
        // Built lazily, so callers that never use it allocate nothing.
        if (contentValues == null) {
            contentValues = new ContentValues();
        }
        return contentValues;
    }

    /**
     * 菜单适配器
     *
     */
    class HolderCapsuleAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        private List<HolderInfo> holders;

        /**
         * @param context 上下文
         * @param holders 列表数据
         */
        public HolderCapsuleAdapter(Context context, List<HolderInfo> holders) {
            // The list is held by reference, and a null list fails as soon as getCount runs.
            this.holders = holders;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public Object getItem(int position) {
            return holders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the id passed to the click listener equals position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderInfo holderInfo = holders.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.holder_capsule_item, null);
            }
            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only once per
            // row view.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.ivHead = convertView.findViewById(R.id.capsule_item_head);
                holder.ivHead1 = convertView.findViewById(R.id.capsule_item_head1);
                convertView.setTag(holder);
            }
            ImageView iv;
            // Row 0 shows its avatar in ivHead and later rows use ivHead1. Both visibilities are
            // reset every time because a recycled row may come from the other case.
            if (position == 0) {
                holder.ivHead1.setVisibility(View.GONE);
                holder.ivHead.setVisibility(View.VISIBLE);
                iv = holder.ivHead;
            } else {
                holder.ivHead1.setVisibility(View.VISIBLE);
                holder.ivHead.setVisibility(View.GONE);
                iv = holder.ivHead1;
            }

            // HolderInfo draws its own avatar into whichever image view was chosen above.
            holderInfo.showHeadOnImageView(context, iv);

            return convertView;
        }

        /**
        * 视图控件类。
        *
        */
        public class ViewHolder {
            public ImageView ivHead = null;

            public ImageView ivHead1 = null;
        }
    }

    /**
     * 项目点击监听器
     *
     */
    public interface OnMenuItemClickListener {
        /**
         * @param menu 菜单
         * @param parent 父视图
         * @param view 视图
         * @param position 选中的位置
         * @param id 菜单项的id
         */
        public void onClick(PopupMenu menu, AdapterView<?> parent, View view, int position, long id);
    }

}
