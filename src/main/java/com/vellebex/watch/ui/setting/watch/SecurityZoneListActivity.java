/*
 * Lists the geofences (security zones) of a holder passed in the intent and reloads them from the
 * server each time the screen resumes. Admins also get an add button, a swipe-to-delete menu with
 * a confirmation dialog, and tap-to-edit, which opens SecurityZoneSetActivity. currentSelectedItem
 * is shared state: a swipe or tap sets it, and the delete dialog reads it when confirmed. A
 * successful delete triggers a fresh load. The adapter switches between the list and a no-data
 * placeholder whenever its data changes.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.SecurityZoneDTO;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenu;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;

public class SecurityZoneListActivity extends BaseActivity implements View.OnClickListener {

    private SecurityZoneListActivity act;

    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    private SecurityZoneListAdapter mAdapter;

    private DeleteSaveRegionDialog deleteSaveDialog;

    // -------------------------------------

    private HolderInfo currentHolder; // 当前正在查看的用户详细信息
    /**
     * Filled from the "current_user" extra; its id goes with every zone request.
     */
    private User currentUser; // 当前正在使用的账号
    /**
     * Set by a swipe-menu click or an item tap and read later by the delete dialog; it is never
     * cleared, so the dialog acts on the last item chosen.
     */
    private SecurityZoneDTO currentSelectedItem; // 当前在列表中选中的项

    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        currentUser = (User) getIntent().getSerializableExtra("current_user");
        // Without a user account the app goes back to login, and the return skips all layout
        // setup.
        if (currentUser == null) { // 账号信息异常
            App.getInstance().exitToLogin();
            return;
        }
        currentHolder = (HolderInfo) getIntent().getSerializableExtra("current_holder");
        if (currentHolder == null) {
            finish();
            return;
        }
        // Admins get an add image in the title bar, routed to onClick; other users get a plain
        // title.
        if(currentHolder.isAdmin()){
        	setContentViewWithRightImg(R.layout.act_setting_list, R.string.security_setting ,R.drawable.bg_add_security_zone, this, true);
        }else{
        	setContentView(R.layout.act_setting_list, R.string.security_setting, true);
        }

        mAdapter = new SecurityZoneListAdapter(this);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(CommonUtils.dip2px(act, 90.0F));
                deleteItem.setTitle(R.string.sos_number_delete);
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addRightMenuItem(deleteItem);
            }
        };

        mListView.setAdapter(mAdapter);
        // The swipe menu, delete and tap-to-edit are attached only for admins, so for other users
        // the list is view-only.
        if(currentHolder.isAdmin()){
            mListView.setMenuCreator(creator);
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, boolean isRight, SwipeMenu menu, SwipeMenuItem item) {
                    // getItem returns null for an index past the loaded list, and then no dialog
                    // is shown.
                    currentSelectedItem = mAdapter.getItem(position);
                    if (currentSelectedItem != null) {
                        showDeleteDialog();
                    }
                    return false;
                }
            });
            mListView.setOnItemClickListener(mAdapter);
        }
        tvNoData.setText(getString(R.string.secourity_add_null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_right: // 添加
                Intent intent = new Intent();
                // Adding sends only the holder; editing also passes the chosen zone as "geofence".
                intent.setClass(this, SecurityZoneSetActivity.class); // 进入地理围栏添加/修改界面
                intent.putExtra("current_holder", currentHolder);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Loading here rather than in onCreate refreshes the list on first display and again after
     * returning from the add/edit screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getListData();
    }

    public void getListData() {
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getSecurityZone(this, currentHolder.getHolderId(), currentUser.getId());
    }

    private void showDeleteDialog() {
        if (currentSelectedItem == null) {
            return;
        }
        // The dialog is built on first use and reused afterwards; it reads currentSelectedItem
        // only when confirmed.
        if (deleteSaveDialog == null) {
            View updateView = LayoutInflater.from(this).inflate(R.layout.softupdate_progress, null);
            ProgressBar progress = updateView.findViewById(R.id.update_progress);
            progress.setVisibility(View.GONE);
            deleteSaveDialog = new DeleteSaveRegionDialog(act);
            deleteSaveDialog.setCanceledOnTouchOutside(true);
        }
        deleteSaveDialog.show();
    }

    private class SecurityZoneListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private Context context;

        public SecurityZoneListAdapter(Context context) {
            this.context = context;
        }

        private List<SecurityZoneDTO> list;

        /**
         * Replacing the list goes through notifyDataSetChanged, which also switches the no-data
         * placeholder.
         */
        public void updateList(List<SecurityZoneDTO> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, before the first reply or from a reply without data, counts as empty.
            return list != null ? list.size() : 0;
        }

        @Override
        public SecurityZoneDTO getItem(int position) {
            if (list != null && position < list.size()) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its child
            // views are cached in a ViewHolder tag to avoid repeated lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_security_zone, null);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.security_item_address_name);
                holder.address = convertView.findViewById(R.id.security_item_address_detail);
                holder.radius = convertView.findViewById(R.id.security_item_radius);
                holder.head = convertView.findViewById(R.id.security_user_head_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SecurityZoneDTO item = getItem(position);
            holder.name.setText(item.getRailName());
            holder.address.setText(item.getAddress());
            // The radius is truncated to an int, so 250.7 is shown as "250" followed by the unit
            // string.
            holder.radius.setText(String.format(Locale.getDefault(), "%d%s",(int)item.getRadius(), context.getString(R.string.mile)));
            // isHome chooses which of the two zone icons is shown.
            holder.head.setImageResource(item.isHome(context) ? R.drawable.icon_sec_zone_1 : R.drawable.icon_sec_zone_2);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currentSelectedItem = getItem(position);
            if (currentSelectedItem != null) {
                // Coordinates are scaled by 1e6 and truncated, so a longitude of 0.0000004 gives
                // 0.4, which becomes 0; if either value is 0 the zone is not opened and a toast is
                // shown instead.
                int longitude = (int) (currentSelectedItem.getLongitude() * 1e6);
                int latitude = (int) (currentSelectedItem.getLatitude() * 1e6);
                if (longitude == 0 || latitude == 0) {
                    ToastUtil.show(act, getResources().getString(R.string.coordinate_info));
                    return;
                }
                Intent intent = new Intent(SecurityZoneListActivity.this, SecurityZoneSetActivity.class); // 进入地理围栏添加/修改界面
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("geofence", currentSelectedItem);
                startActivity(intent);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ViewHolder {
        TextView name;
        TextView address;
        TextView radius;
        ImageView head;
    }

    private class DeleteSaveRegionDialog extends Dialog implements View.OnClickListener {

        DeleteSaveRegionDialog(Context context) {
            super(context, R.style.SW_Dialog);
            setContentView(R.layout.dialog_delete_security_region);
            findViewById(R.id.btn_alert_left).setOnClickListener(this);
            findViewById(R.id.btn_alert_right).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The left button only cancels; the right one sends a delete for the selected zone's
            // barrier id and closes the dialog at once, and the result arrives in onApiResult.
            switch (v.getId()) {
                case R.id.btn_alert_left:
                    dismiss();
                    break;
                case R.id.btn_alert_right:
                    ProgressHUD.showProgress(act, R.string.loading);
                    SWHttpApi.delSecurityZone(act, currentHolder.getHolderId(), currentUser.getId(), currentSelectedItem.getBarrierId());
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String ret, ApiEnum api, ReturnBean<?> info, Object object) {
        // On any success the HUD is dismissed before the result is handled.
        if (isSuccess) {
            ProgressHUD.dismissProgress(this);
            switch (api) {
                case GET_SECURITY_ZONE:
                    // A null object here leads to an empty adapter and shows the no-data
                    // placeholder.
                    List<SecurityZoneDTO> dtoList = (List<SecurityZoneDTO>) info.getObject();
                    mAdapter.updateList(dtoList);
                    break;
                case DELETE_SECURITY_ZONE:
                    // The list is fetched again instead of being edited locally, which shows the
                    // loading HUD once more.
                    getListData();
                    break;
                default:
                    break;
            }
        } else {
            // info is null when no server reply was parsed, so a generic network message replaces
            // the server's message.
            if (info != null) {
                ProgressHUD.dismissProgress(this, false, info.getMessage());
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
        }

    }
}
