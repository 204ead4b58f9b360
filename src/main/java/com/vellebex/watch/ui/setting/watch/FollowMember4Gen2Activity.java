/*
 * Lists a holder's family members and lets an admin holder add, edit and delete them. onCreate
 * needs a current holder, caches the holder and account ids and requests the list. Replies come
 * back in onApiResult, which fills or patches the members list that FollowMemberAdapter draws.
 * Adding goes from the header button to an add screen and back through onActivityResult. Editing
 * starts from a row click with its own request code, and deleting goes through the swipe menu and
 * a confirmation dialog. Edit and delete both depend on currentSelectedItem and
 * currentSelectedPosition being set when the row is chosen.
 */
package com.vellebex.watch.ui.setting.watch;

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
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderMembersForBaby2;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * @descirption 关注成员
 */
public class FollowMember4Gen2Activity extends BaseActivity implements
        View.OnClickListener {
    private FollowMember4Gen2Activity act;
    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    /**
     * Request codes that onActivityResult uses to tell an add result from an edit result.
     */
    private final int REQUEST_CODE_ADD_FAMILY_MEMBER = 1024;
    private final int REQUEST_CODE_EDIT_FAMILY_MEMBER = 2048;
    
    /**
     * 0:默认头像；
     * 1:父亲；
     * 2:母亲；
     * 3:爷爷；
     * 4:奶奶；
     * 5:叔叔；6:阿姨
     */
    public int HEAD_ICONS[] = new int[] {
        R.drawable.avatar_1_def,
        R.drawable.avatar_father, R.drawable.avatar_mom,
        R.drawable.avatar_gradpa, R.drawable.avatar_grandma,
        R.drawable.avatar_uncle, R.drawable.avatar_aunt };
    /**
     * Copied once in onCreate and reused for every list, add, update and delete request.
     */
    private long holderId = 0;
    private long memberId = 0;
    private FollowMemberAdapter mAdapter = null;
    private CustomAlertDialog deleteDialog;
    private int currentSelectedPosition;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;
    /**
     * Row chosen for editing or deleting. currentSelectedPosition holds its index, and the update
     * and delete replies write to that index.
     */
    private HolderMembersForBaby2 currentSelectedItem;
    /**
     * A successful list fetch replaces this reference with the server's list. The adapter reads
     * the field on every call, so it always draws the current list.
     */
    private List<HolderMembersForBaby2> members = new ArrayList<HolderMembersForBaby2>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Nothing can load without a holder, so the user is sent to add one and this screen closes
        // before any field that needs currentHolder is read.
        if (currentHolder == null) {
            startActivity(new Intent(this, AddCapsuleActivity.class));
            this.finish();
            return;
        }
        if (currentHolder.isAdmin()) {
            setContentViewWithRightImg(R.layout.act_setting_list,
                    R.string.family_members, R.drawable.bg_add_security_zone,
                    this, true);
        } else {
            setContentView(R.layout.act_setting_list,
                    R.string.family_members, true);
        }
        // Cached here because the dialog and result callbacks need them after onCreate has
        // returned.
        holderId = currentHolder.getHolderId();
        memberId = currentAccount.getId();

        // The request goes out before initListView, and the reply is handled later in onApiResult
        // once the adapter exists.
        getMemberList();
        initListView();
        tvNoData.setText(getString(R.string.no_cntacts));
    }

    private void initListView() {
        mAdapter = new FollowMemberAdapter();
        // View type 1 covers members whose origin is not 1. Origin-1 rows, which the adapter marks
        // as admin, get no delete item.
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
        // Only an admin holder gets swipe-to-delete and row-click editing. The adapter itself is
        // the item click listener.
        if (currentHolder.isAdmin()) {
            mListView.setMenuCreator(creator);
            mListView.setOnMenuItemClickListener((position, fromIndex, menu, item) -> {
                currentSelectedItem = mAdapter.getItem(position);
                if (currentSelectedItem != null) {
                    currentSelectedPosition = position;
                    showDeleteDialog();
                }
                return false;
            });
            mListView.setOnItemClickListener(mAdapter);
        }
    }

    private void getMemberList() {
        // The progress shown here is dismissed by onApiResult, whether the request succeeds or
        // fails.
        SWHttpApi.getFollowMemberForBaby2(this, holderId);
        ProgressHUD.showProgress(this, R.string.member_list_getting);
    }

    /**
     * 取消关注提示
     */
    private void showDeleteDialog() {
        // Built once with fixed text. Its button reads currentSelectedItem when pressed, so it
        // always deletes the row chosen last.
        if (deleteDialog == null) {
            deleteDialog = new CustomAlertDialog(this) {
                @Override
                public void onRightBtnClick() {
                    // The delete request goes out only when an account id was cached. The dialog
                    // closes and deletion progress shows in either case.
                    if (memberId != 0) {
                        SWHttpApi.deleteFollowMemberForBaby2(act, currentSelectedItem.getFamilyNumberId());
                    }
                    deleteDialog.dismiss();
                    ProgressHUD.showProgress(act, R.string.zzsc);
                }
            };
            deleteDialog.setCusTitle(R.string.member_delete_nofity)
                .setMsg(R.string.member_delete_content)
                .setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
        }
        deleteDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_abs_btn_right) {
            Intent intent;
            // Holders on Android devices go to a type chooser with no count check. Other devices
            // are capped at 30 members: with 30 entries a toast appears and nothing opens, and
            // with 29 the add screen opens.
            if (currentHolder != null && DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype())) {
                intent = new Intent(this, FollowerTypeActivity.class);
            } else {
                if (members != null && members.size() >= 30) {
                    ToastUtil.show(this, getResources().getString(R.string.contact_full_hint));
                    return;
                }
                intent = new Intent(this, AddAndSetMemberActivity.class);
            }
            // Both paths use the add request code, so the returned member is handled as a new one.
            startActivityForResult(intent, REQUEST_CODE_ADD_FAMILY_MEMBER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used, and both branches read the member from the
        // "holder_family_member" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_FAMILY_MEMBER) {
                HolderMembersForBaby2 member = (HolderMembersForBaby2) data
                        .getSerializableExtra("holder_family_member");
                // The member is sent to the server, and the list is fetched again when the add
                // reply arrives.
                SWHttpApi.addFollowMemberForBaby2(this, holderId, member);
                ProgressHUD.showProgress(this, R.string.loading);
                
            } else if (requestCode == REQUEST_CODE_EDIT_FAMILY_MEMBER) {
                HolderMembersForBaby2 member = (HolderMembersForBaby2) data
                    .getSerializableExtra("holder_family_member");
                // The update carries the cached holder and account ids along with the edited
                // member.
                SWHttpApi.updateFollowMemberForBaby2(this, holderId, memberId, member);
                ProgressHUD.showProgress(this, R.string.loading);
            }
        }

    }

    // ===========================api=================================
    
    @Override
    public void onApiResult(boolean success, String message, ApiEnum method,
                            ReturnBean<?> data, Object obj) {
        // Drops replies that arrive after the screen is finishing or the holder is gone.
        if (this.isFinishing() || currentHolder == null) {
            return;
        }
        if (success) {
            ProgressHUD.dismissProgress(this);
            switch (method) {
                case GET_FOLLOW_MEMBER_FOR_BABY2:
                    members = (List<HolderMembersForBaby2>) data.getObject();
                    mAdapter.notifyDataSetChanged();
                    break;
                case ADD_FOLLOW_MEMBER_FOR_BABY2:
                    // After a successful add the whole list is fetched again rather than inserted
                    // locally. No progress is shown for this second fetch.
                    SWHttpApi.getFollowMemberForBaby2(this, holderId);
                    break;
                case UPDATE_FOLLOW_MEMBER_FOR_BABY2:
                    // Update and delete replies patch the row chosen by the last click or swipe.
                    // With no selection the reply is ignored.
                    if (currentSelectedItem == null) {
                        return;
                    }
                    // The row at the stored index is replaced with the member object passed back
                    // with the reply.
                    members.set(currentSelectedPosition, (HolderMembersForBaby2) obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                case DELETE_FOLLOW_MEMBER_FOR_BABY2:
                    if (currentSelectedItem == null) {
                        return;
                    }
                    members.remove(currentSelectedPosition);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } else {
            // Delete failures show a fixed delete-failed text. Add and update failures show the
            // server's message, and other requests show a network error.
            if (method == ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2) {
                ProgressHUD.dismissProgress(this, false, R.string.scsb);
            } else if (method == ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2) {
                ProgressHUD.dismissProgress(this, false, message);
            } else if (method == ApiEnum.UPDATE_FOLLOW_MEMBER_FOR_BABY2) {
                ProgressHUD.dismissProgress(this, false, message);
            } else{
                ProgressHUD.dismissProgress(this, false,
                        R.string.unknown_network_error);
            }
        }
    }

    class FollowMemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public HolderMembersForBaby2 getItem(int position) {
            // Returns null for a position at or past the end, which the swipe and click handlers
            // check before storing a selection.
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
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            HolderMembersForBaby2 member = getItem(position);
            // Origin 1 marks an admin row, which gets view type 0 and so gets no swipe delete
            // item.
            if (member != null && member.getOrigin() == 1) {
                return 0;
            }
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating against the parent without attaching it lets the row's layout
                // parameters come from the list. The holder tag caches the child views for
                // recycled rows.
                convertView = LayoutInflater.from(act).inflate(
                        R.layout.listitem_follow_member, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.sign = (TextView) convertView
                        .findViewById(R.id.item_phone);
                holder.admin = (TextView) convertView
                        .findViewById(R.id.tv_admin);
                holder.head = (ImageView) convertView
                        .findViewById(R.id.user_head_image);
                holder.location = convertView.findViewById(R.id.iv_location_icon);
                holder.chat = convertView.findViewById(R.id.iv_chat_icon);
                holder.call = convertView.findViewById(R.id.iv_call_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HolderMembersForBaby2 member = members.get(position);
            holder.name.setText(member.getName());

            // Type 1 members show their mobile number. All others show their email through
            // respaceJtoA.
            holder.sign.setText(member.getType() == 1 ? member.getMobile() : CommonUtils.respaceJtoA(member.getEmail()));
            if (member.getOrigin() == 1) {
                //如果是管理员则显示标记
                holder.admin.setVisibility(View.VISIBLE);
            } else {
                holder.admin.setVisibility(View.GONE);
            }
            // The member's photo flag indexes HEAD_ICONS, using the table documented on that
            // field, to choose the default image passed to GlideUtil with the photo URL.
            GlideUtil.showImage(act, member.getPhotoUrl(), holder.head, HEAD_ICONS[member.getPhotoFlag()]);
            // The call icon is always shown, and the location icon only for type 0 members.
            holder.call.setVisibility(View.VISIBLE);
            holder.location.setVisibility(member.getType() == 0 ? View.VISIBLE : View.GONE);
            // Chat is hidden for members whose type is not 0, or when the device type has no chat.
            // With no current holder the icon stays visible.
            if (currentHolder != null && (member.getType() != 0 || !DeviceAdapter.hasChat(currentHolder.getDevicetype()))) {
                holder.chat.setVisibility(View.GONE);
            } else {
                holder.chat.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the selection and index for the update reply. Android device types open their
            // own edit screen and also receive the current holder.
            currentSelectedItem = mAdapter.getItem(position);
            if (currentSelectedItem != null) {
                currentSelectedPosition = position;
                if (currentHolder != null && DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype())) {
                    Intent addMemberIntent = new Intent(act,AddAndSetMember4AndroidDeviceActivity.class);
                    addMemberIntent.putExtra("holder_family_member", currentSelectedItem);
                    addMemberIntent.putExtra("current_holder", currentHolder);
                    startActivityForResult(addMemberIntent, REQUEST_CODE_EDIT_FAMILY_MEMBER);
                } else {
                    Intent addMemberIntent = new Intent(act,AddAndSetMemberActivity.class);
                    addMemberIntent.putExtra("holder_family_member", currentSelectedItem);
                    startActivityForResult(addMemberIntent, REQUEST_CODE_EDIT_FAMILY_MEMBER);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }else{
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }

        class ViewHolder {
            public TextView admin;
            TextView name = null;
            ImageView head = null;
            TextView sign = null;
            public ImageView chat;
            public ImageView call;
            public ImageView location;
        }
    }
}
