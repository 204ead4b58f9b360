/*
 * Shows the people who follow the current holder, and lets an admin holder remove followers or
 * invite new ones. onCreate needs a current holder, picks the layout, asks SWHttpApi for the
 * follower list and sets up the list view. Replies come back later through onStart and
 * onApiResult. A successful fetch goes through FollowMemberAdapter.updateDataSource into the
 * shared members list, which the adapter reads for every row. Removing a follower goes from the
 * swipe menu to a confirmation dialog to the cancel-attention request, and on success the row at
 * the remembered position is dropped from members.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderMembersDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenu;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * @descirption 关注成员
 */
public class FollowMember4Gen1Activity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Lets the lambdas and anonymous classes below use the activity as a Context and as the API
     * callback target.
     */
    private FollowMember4Gen1Activity act;
    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    private FollowMemberAdapter mAdapter = null;
    private CustomAlertDialog deleteDialog;
    /**
     * Follower picked in the swipe menu. It is set before the dialog opens and cleared when the
     * cancel request succeeds.
     */
    private HolderMembersDTO currentSelectedItem;
    /**
     * Index into members of the picked follower. onApiResult removes this index, so the list must
     * not change between the swipe and the server reply.
     */
    private int currentSeletedItemPosition;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;
    /**
     * One list shared by the activity and its adapter. updateDataSource refills it in place rather
     * than replacing it.
     */
    private List<HolderMembersDTO> members = new ArrayList<HolderMembersDTO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Nothing can load without a holder, so the user is sent to add one and this screen
        // closes. The return stops the rest of onCreate, which dereferences currentHolder.
        if (currentHolder == null) {
            startActivity(new Intent(this, AddCapsuleActivity.class));
            this.finish();
            return;
        }
        // Only an admin holder gets the header's right image button, and its clicks come to
        // onClick below.
        if (currentHolder.isAdmin()) {
            setContentViewWithRightImg(R.layout.act_setting_list,
                    R.string.family_members, R.drawable.bg_add_security_zone,
                    this, true);
        } else {
            setContentView(R.layout.act_setting_list,
                    R.string.family_members, true);
        }
        // Fires the list request. The reply arrives later in onApiResult, which uses the adapter
        // created by initListView.
        SWHttpApi.getFollowMember(this, String.valueOf(currentHolder.getHolderId()));
        initListView();
        tvNoData.setText(getString(R.string.no_cntacts));
    }

    private void initListView() {
        mAdapter = new FollowMemberAdapter();
        // Only rows of view type 1 (non-admin members, see getItemViewType) get a delete item, so
        // an admin row cannot be swiped to delete.
        SwipeMenuCreator creator = menu -> {
                if (menu.getViewType() == 1) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                deleteItem.setWidth(CommonUtils.dip2px(act,90));
                deleteItem.setTitle(R.string.sos_number_delete);
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addRightMenuItem(deleteItem);
            }
        };
        mListView.setAdapter(mAdapter);
        // Swipe-to-delete is wired only when the current holder is admin. Other users see a
        // read-only list.
        if (currentHolder.isAdmin()) {
            mListView.setMenuCreator(creator);
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, boolean fromIndex, SwipeMenu menu, SwipeMenuItem item) {
                    // getItem returns null for a position past the end, and that is checked before
                    // the position is stored and the dialog opened.
                    currentSelectedItem = mAdapter.getItem(position);
                    if (currentSelectedItem != null) {
                        currentSeletedItemPosition = position;
                        showDeleteDialog(currentSelectedItem.getMobile(),currentSelectedItem.getNickName());
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 取消关注提示
     */
    private void showDeleteDialog(String mobile,String nickname) {
        // The dialog is built once and reused. Its button reads currentSelectedItem when pressed,
        // so it acts on the latest selection rather than on the mobile argument.
        if (deleteDialog == null) {
            deleteDialog = new CustomAlertDialog(this) {
                @Override
                public void onRightBtnClick() {
                    SWHttpApi.admincancelAttention(act, currentHolder.getHolderId(),currentSelectedItem.getMobile(), currentAccount.getId());
                    deleteDialog.dismiss();
                }
            };
        }
        // The message is rebuilt each time so that it names the follower now selected, with the
        // mobile number passed through respaceJtoA.
        String msg2 = String.format(getString(R.string.member_cancel_attention),
                CommonUtils.respaceJtoA(mobile),
                 nickname );
        deleteDialog.setCusTitle(R.string.cancel_focused).setMsg(msg2).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
        deleteDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The header button opens the invite screen with request code 2, which onActivityResult
        // matches again.
        if (v.getId() == R.id.act_abs_btn_right) {
            Intent inviteFollowIntent = new Intent(this,
                    InviteFollowActivity.class);
            startActivityForResult(inviteFollowIntent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before calling super when no holder exists, because the refresh below needs its
        // id.
        if(currentHolder == null){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                SWHttpApi.getFollowMember(this, String.valueOf(currentHolder.getHolderId()));
            }
        }

    }

    //===========================api=================================

    
    @Override
    public void onStart(ApiEnum method, Object obj) {
        // Picks the progress text for each request: the cancel request shows a canceling message,
        // and every other request shows a generic loading one.
        switch (method) {
            case DEL_ATTENTION:
                ProgressHUD.showProgress(this, R.string.canceling);
                break;
            default:
                ProgressHUD.showProgress(this, R.string.loading);
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum method,
            ReturnBean<?> data, Object obj) {
        // Drops replies that arrive after the screen is finishing or the holder is gone.
        if (this.isFinishing() || currentHolder == null) {
            return;
        }
        if (success) {
            ProgressHUD.dismissProgress(this);
            // A successful cancel removes the row locally instead of fetching the list again.
            // Clearing the selection means a repeated success cannot remove a second row.
            if (method == ApiEnum.DEL_ATTENTION) {
                if (currentSelectedItem != null) {
                    currentSelectedItem = null;
                    
                    members.remove(currentSeletedItemPosition);

                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Any other successful reply in this screen is the list fetch, so its payload is
                // cast to the member list.
                mAdapter.updateDataSource((List<HolderMembersDTO>) data.getObject());
            }
        } else {
            // On failure, progress closes with a cancel-failed message for the delete request and
            // a network-error message for anything else.
            if (method == ApiEnum.DEL_ATTENTION) {
                ProgressHUD.dismissProgress(this, false, R.string.scsb);
            } else {
                ProgressHUD.dismissProgress(this, false,
                        R.string.unknown_network_error);
            }
        }
    }

    
    public class FollowMemberAdapter extends BaseAdapter {

        /**
         * The parameter shadows the activity's members field, so the qualified reference is needed
         * to reach the shared list. That list is cleared first and refilled only when the reply
         * has entries. A null or empty reply shows the no-data layout and hides the list.
         */
        public void updateDataSource(List<HolderMembersDTO> members) {
            FollowMember4Gen1Activity.this.members.clear();
            if(members == null || members.isEmpty()){
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }else{
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                FollowMember4Gen1Activity.this.members.addAll(members);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public HolderMembersDTO getItem(int position) {
            // Returns null for a position at or past the end, which the swipe callback relies on.
            if (members != null && position < members.size()) {
                return members.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the swipe menu treat admin rows (type 0) differently from other
            // members (type 1).
            return 2;
        }

        

        @Override
        public int getItemViewType(int position) {
            HolderMembersDTO member = getItem(position);
            if (member != null && member.isAdmin()) {
                return 0;
            }
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is passed in, and its child
            // views are cached in a ViewHolder tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(act).inflate(
                        R.layout.listitem_follow_member, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.sign = (TextView) convertView
                        .findViewById(R.id.item_phone);
                holder.relation = (ImageView) convertView
                        .findViewById(R.id.iv_relation_icon);
                holder.head = (ImageView) convertView
                        .findViewById(R.id.user_head_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HolderMembersDTO member = members.get(position);
            holder.name.setText(member.getNickName());

            holder.sign.setText(CommonUtils.respaceJtoA(member.getMobile()));
            holder.relation.setVisibility(View.VISIBLE);
            if (member.isAdmin()) {
                holder.relation.setImageResource(R.drawable.icon_admin);
            }else{
                holder.relation.setImageResource(R.drawable.sos_attention);
            }
            // The relation code picks the head icon, with 4 passed as the fallback. Codes above 4
            // are capped, so a relation of "7" uses HEAD_ICONS[4].
            int relation = StringUtil.toInt(member.getRelation(), 4);
            if( relation > 4){
                relation = 4;
            }
            holder.head.setImageResource(RelationActivity.HEAD_ICONS[relation]);
            return convertView;
        }

        class ViewHolder {
            TextView name = null;

            ImageView relation;

            ImageView head = null;

            TextView sign = null;
        }
    }
}
