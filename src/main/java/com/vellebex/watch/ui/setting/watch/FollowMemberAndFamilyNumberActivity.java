/*
 * Shows the current holder's member list as loaded from the server, and lets admins add, edit or
 * delete members or put one in SOS slot 1 or 2. Each user action starts an SWHttpApi request and
 * shows a progress HUD. The reply arrives in onApiResult, which either patches membersList in
 * place or loads the whole list again. membersList is shared by the adapter, the dialogs and the
 * result handler, and currentSelectedPosition/currentSelectedItem keep the targeted row until its
 * reply returns. If no holder is selected, the screen opens AddCapsuleActivity and closes instead.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Dialog;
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
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderMembersForBaby2;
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

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class FollowMemberAndFamilyNumberActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These codes let onActivityResult tell a newly added member from an edited one, since both
	 * come back from AddAndSetMemberActivity.
	 */
	private final int REQUEST_CODE_ADD_FAMILY_MEMBER = 0x0400;
	private final int REQUEST_CODE_EDIT_FAMILY_MEMBER = 0x0800;
	/**
	 * getView indexes this array directly with a member's photo flag, so the flag must be between
	 * 0 and 6.
	 */
	public int[] HEAD_ICONS = { R.drawable.avatar_1_def, R.drawable.avatar_father,
			R.drawable.avatar_mom, R.drawable.avatar_gradpa, R.drawable.avatar_grandma,
			R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl };

	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;

	private FollowMemberAndFamilyNumberActivity act;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;

	private MemberAdapter mAdapter = null;
	/**
	 * Starts empty so the adapter counts zero before the first reply; the GET reply replaces the
	 * whole list.
	 */
	private List<HolderMembersForBaby2> membersList = new ArrayList<HolderMembersForBaby2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		
		// Every request below needs the holder id, so without a holder the user is sent to add
		// one; the return skips all layout setup.
		if(currentHolder == null){
			startActivity(new Intent(this, AddCapsuleActivity.class));
			finish();
			return;
		}
		// Only admins get the right-hand image button; its clicks reach onClick as
		// act_abs_btn_right.
		if (currentHolder.isAdmin()) {
			setContentViewWithRightImg(R.layout.act_setting_list, R.string.family_members,
					R.drawable.bg_add_security_zone, this, true);
		} else {
			setContentView(R.layout.act_setting_list, R.string.family_members, true);
		}
		// onApiResult uses mAdapter, which initListView creates right after this request is sent.
		getMemberList();
		initListView();
		tvNoData.setText(getString(R.string.no_cntacts));
	}

	private void initListView() {
		// The SOS-slot dialog is built once; a long press shows it, and its two buttons are
		// handled in onClick.
		setNumberDialog = new Dialog(this, R.style.dw_dialog);
		setNumberDialog.setContentView(R.layout.dialog_sos_set);
		setNumberDialog.findViewById(R.id.btn_set_sos1).setOnClickListener(this);
		setNumberDialog.findViewById(R.id.btn_set_sos2).setOnClickListener(this);
		mAdapter = new MemberAdapter();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// getItemViewType gives type 1 to every row whose origin is not 1, so a row with
				// origin 1 (type 0) gets an empty menu and cannot be swiped to delete.
				if (menu.getViewType() == 1) {// 非管理员成员才显示删除按钮
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					deleteItem.setWidth(CommonUtils.dip2px(act, 90));
					deleteItem.setTitle(R.string.sos_number_delete);
					deleteItem.setTitleSize(20);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addRightMenuItem(deleteItem);

				}
			}

		};
		mListView.setAdapter(mAdapter);
		// Non-admins get a read-only list with no swipe menu, no tap-to-edit and no long-press SOS
		// dialog.
		if (currentHolder.isAdmin()) {
			mListView.setMenuCreator(creator);

			// 菜单监听
			mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, boolean isleft, SwipeMenu menu,
						SwipeMenuItem item) {
					// getItem returns null for a position at or past the end, so a stale position
					// skips the dialog.
					currentSelectedItem = (HolderMembersForBaby2) mAdapter.getItem(position);
					if (currentSelectedItem != null) {
						currentSelectedPosition = position;
						showDeleteDialog();
					}
					return false;
				}

			});
			mListView.setOnItemClickListener(mAdapter);
			mListView.setOnItemLongClickListener(mAdapter);
		}
	}

	private Dialog setNumberDialog;

	private int currentSelectedPosition;
	private HolderMembersForBaby2 currentSelectedItem;

	/**
	 * The GET_FOLLOW_MEMBER_FOR_BABY2 branch of onApiResult handles the reply and dismisses this
	 * HUD.
	 */
	private void getMemberList() {
		// 获取人员列表
		SWHttpApi.getFollowMemberForBaby2(this, currentHolder.getHolderId());
		ProgressHUD.showProgress(this, R.string.member_list_getting);
	}

	private CustomAlertDialog deleteDialog;

	/**
	 * The dialog is created once and reused. Its confirm button reads currentSelectedPosition only
	 * when clicked, so it deletes the row that was swiped last.
	 */
	private void showDeleteDialog() {
		if (deleteDialog == null) {
			(deleteDialog = new CustomAlertDialog(this) {
				@Override
				public void onRightBtnClick() {
					// It deletes by list position; on success, onApiResult removes the same
					// position locally.
					SWHttpApi.deleteFollowMemberForBaby2(act, membersList.get(currentSelectedPosition).getFamilyNumberId());
					deleteDialog.dismiss();
					ProgressHUD.showProgress(act, R.string.zzsc);
				}
			}).setCusTitle(R.string.member_delete_nofity)
					.setMsg(R.string.member_delete_content)
					.setLeftBtnText(R.string.cancel)
					.setRightBtnText(R.string.ok);
		}
		deleteDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			Intent intent = new Intent(this, AddAndSetMemberActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_FAMILY_MEMBER);
			break;
		case R.id.btn_set_sos1:
			// It uses the member picked by the last long press. On success the list is loaded
			// again so the slot badges redraw.
			SWHttpApi.setSOSNumberIndex(act, currentSelectedItem.getFamilyNumberId(), 1, "");
			setNumberDialog.dismiss();
			break;
		case R.id.btn_set_sos2:
			SWHttpApi.setSOSNumberIndex(act, currentSelectedItem.getFamilyNumberId(), 2, "");
			setNumberDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Both request codes expect the member as the
		// holder_family_member extra.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_ADD_FAMILY_MEMBER) {
				HolderMembersForBaby2 mem = (HolderMembersForBaby2) data.getSerializableExtra("holder_family_member");
				SWHttpApi.addFollowMemberForBaby2(this, currentHolder.getHolderId(), mem);
				ProgressHUD.showProgress(this, R.string.loading);
			} else if (requestCode == REQUEST_CODE_EDIT_FAMILY_MEMBER) {
				HolderMembersForBaby2 mem = (HolderMembersForBaby2) data.getSerializableExtra("holder_family_member");
				// On success, onApiResult puts the returned member at currentSelectedPosition, the
				// row that was tapped to start the edit.
				SWHttpApi.updateFollowMemberForBaby2(this, currentHolder.getHolderId(), currentAccount.getId(), mem);
				ProgressHUD.showProgress(this, R.string.loading);
			}
		}
	}

	@Override
	public void onApiResult(boolean succ, String msg, ApiEnum ae, ReturnBean<?> data, Object obj) {
		// Replies that arrive after the screen starts finishing, or after the holder is cleared,
		// are dropped.
		if (this.isFinishing() || currentHolder == null) {
			return;
		}
		if (succ) {
			ProgressHUD.dismissProgress(this);
			switch (ae) {
			case GET_FOLLOW_MEMBER_FOR_BABY2:
				// The adapter reads the membersList field on every call, so assigning the new list
				// and notifying is enough.
				membersList = (List<HolderMembersForBaby2>) data.getObject();
				mAdapter.notifyDataSetChanged();
				break;

			case ADD_FOLLOW_MEMBER_FOR_BABY2:
			// A new member is not inserted locally; the list is loaded again, the same as after an
			// SOS change.
			case SET_SOSNUMBERINDEX:// 更新紧急号码索引后，重新获取联系人，设置新的索引标识
				SWHttpApi.getFollowMemberForBaby2(this, currentHolder.getHolderId());
				break;
			case UPDATE_FOLLOW_MEMBER_FOR_BABY2:
				// This relies on currentSelectedPosition not changing between the tap and the
				// reply.
				membersList.set(currentSelectedPosition, (HolderMembersForBaby2) obj);
				mAdapter.notifyDataSetChanged();
				break;
			case DELETE_FOLLOW_MEMBER_FOR_BABY2:
				membersList.remove(currentSelectedPosition);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} else {
			// A delete failure shows a fixed message, an add failure shows the server's msg, and
			// any other failure shows a generic network error.
			if (ae == ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2) {
				ProgressHUD.dismissProgress(this, false, R.string.scsb);
			} else if (ae == ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2) {
				ProgressHUD.dismissProgress(this, false, msg);
			} else {
				ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
			}
		}
	}

	/**
	 * It also serves as the item click and long-click listener, attached only for admins.
	 */
	class MemberAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return membersList != null ? membersList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (membersList == null || position >= membersList.size()) {
				return null;
			}
			return membersList.get(position);
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * There are two view types so the swipe menu can differ by row. For example, origin 1
		 * gives type 0 (no delete), while origin 2 or a null item gives type 1.
		 */
		@Override
		public int getItemViewType(int position) {
			HolderMembersForBaby2 mem = (HolderMembersForBaby2) getItem(position);
			if (mem != null) {
				if (mem.getOrigin() == 1) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(R.layout.listitem_follow_member,
				        parent, false);
			}
			// The tag is checked on its own, so an inflated view without a holder still gets one.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = convertView.findViewById(R.id.item_name);
				holder.sign = convertView.findViewById(R.id.item_phone);
				holder.admin = convertView.findViewById(R.id.tv_admin);
				holder.family = convertView.findViewById(R.id.ivSOSContact);
				holder.head = convertView.findViewById(R.id.user_head_image);
				holder.location = convertView.findViewById(R.id.iv_location_icon);
				holder.chat = convertView.findViewById(R.id.iv_chat_icon);
				holder.call = convertView.findViewById(R.id.iv_call_icon);
				convertView.setTag(holder);
			}

			HolderMembersForBaby2 m = membersList.get(position);
			holder.name.setText(m.getName());
			holder.sign.setText(CommonUtils.respaceJtoA(m.getMobile()));
			if (m.getOrigin() == 1) {
				holder.admin.setVisibility(View.VISIBLE);
			} else {
				holder.admin.setVisibility(View.GONE);
			}

			// Only sort "1" or "2" shows a slot badge; any other value, including null, hides it,
			// and "1".equals avoids a null dereference.
			if ("1".equals(m.getSort())) {
				holder.family.setVisibility(View.VISIBLE);
				holder.family.setImageResource(R.drawable.bg_family_number1);
			} else if ("2".equals(m.getSort())) {
				holder.family.setVisibility(View.VISIBLE);
				holder.family.setImageResource(R.drawable.bg_family_number2);
			} else {
				holder.family.setVisibility(View.GONE);
			}

			holder.head.setImageResource(HEAD_ICONS[m.getPhotoFlag()]);
			holder.call.setVisibility(View.VISIBLE);
			// The location icon shows only for type 0, the call icon always shows, and chat is
			// always hidden.
			holder.location.setVisibility(m.getType() == 0 ? View.VISIBLE : View.GONE);
			holder.chat.setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtil.e("onItemLongClick->" + position);
			currentSelectedItem = (HolderMembersForBaby2) getItem(position);
			if (currentSelectedItem != null) {
				currentSelectedPosition = position;
				setNumberDialog.show();
			}
			// Returning true consumes the long press, so onItemClick does not also fire for it.
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			currentSelectedItem = membersList.get(position);
			if (currentSelectedItem != null) {
				currentSelectedPosition = position;
				Intent intent = new Intent(act, AddAndSetMemberActivity.class);
				intent.putExtra("holder_family_member", currentSelectedItem);
				startActivityForResult(intent, REQUEST_CODE_EDIT_FAMILY_MEMBER);
			}
		}

		/**
		 * Every change to the list goes through here, so the empty layout and the list swap
		 * visibility when the count hits zero or rises above it.
		 */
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

		private class ViewHolder {
			public TextView name = null, admin;
			public ImageView head = null, family, location, chat, call;
			public TextView sign = null;

		}

	}

}
