/*
 * Shows the friends of the current holder's watch in a swipe list and lets admin users edit or
 * delete them. onCreate requests the list, and onApiResult puts each server response into
 * friendsList; the inner adapter reads that field directly. A row click or swipe stores the chosen
 * row in currentSelectedItem and currentSeletedItemPosition. Only after the matching update or
 * delete call succeeds does onApiResult change that list entry and reset the selection. Edits go
 * through AddAndSetMemberActivity, and its result is sent to the server from onActivityResult.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Activity;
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
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.WatchFriendDTO;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class WatchFriendActivity extends BaseActivity {

	private WatchFriendActivity act;
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;

	/**
	 * Copied from currentHolder and currentAccount in onCreate and sent with the friend-list
	 * request.
	 */
	private long holdeId = 0;
	private long memberId = 0;

	private FriendAdapter mAdapter = null;
	private List<WatchFriendDTO> friendsList = new ArrayList<>();

	private CustomAlertDialog deleteDialog;
	private WatchFriendDTO currentSelectedItem;
	/**
	 * Row picked by the last click or swipe, or -1 once an update or delete has been applied. It
	 * starts at 0 by Java default.
	 */
	private int currentSeletedItemPosition;
	private final int REQUEST_CODE_EDIT_FRIEND = 1024;

    public int[] headIcons = new int[] {R.drawable.avatar_1_def, R.drawable.avatar_father,
                                        R.drawable.avatar_mom, R.drawable.avatar_gradpa,
                                        R.drawable.avatar_grandma,R.drawable.avatar_1_holder_boy,R.drawable.avatar_1_holder_girl };
    /**
     * Indexed by each friend's photo flag in getView, so the flag must lie between 0 and 7.
     * Otherwise the lookup throws ArrayIndexOutOfBoundsException.
     */
    public int[] childHeadIcons = new int[]{R.drawable.img_boy_1, R.drawable.img_girl_1, R.drawable.img_boy_2, R.drawable.img_girl_2, R.drawable.img_boy_3, R.drawable.img_girl_3,
                                            R.drawable.img_boy_4,R.drawable.img_girl_4};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_list, R.string.watch_friend, true);

		act = this;
		// currentHolder comes from BaseActivity. Without it there is no holder id to query, so the
		// screen closes at once.
		if(currentHolder == null) {
			finish();
			return;
		}
		holdeId = currentHolder.getHolderId();
		memberId = currentAccount.getId();
		// Only the request is made here. The list is filled in onApiResult, which calls
		// notifyDataSetChanged on the adapter built by initListView.
		getWatchFriendList();
		initListView();
		initDialog();
		tvNoData.setText(this.getString(R.string.no_friend));
	}

	private void initListView() {
		mAdapter = new FriendAdapter();
		SwipeMenuCreator creator = menu -> {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
					0x3F, 0x25)));
			deleteItem.setWidth(CommonUtils.dip2px(act, 90));
			deleteItem.setTitle(R.string.sos_number_delete);
			deleteItem.setTitleSize(20);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addRightMenuItem(deleteItem);
		};
        mListView.setAdapter(mAdapter);
		// Non-admins get neither the swipe delete menu nor row clicks, so for them the list is
		// read-only.
		if(currentHolder.isAdmin()) {
			mListView.setMenuCreator(creator);
			mListView.setOnMenuItemClickListener((position, menu, index, item) -> {
				// Recorded before the dialog opens, so the confirm button and the later delete
				// response both act on this row.
				currentSelectedItem = mAdapter.getItem(position);
				if (currentSelectedItem != null) {
					currentSeletedItemPosition = position;
					deleteDialog.show();
				}
				return false;
			});
			mListView.setOnItemClickListener(mAdapter);
		}
	}

	private void getWatchFriendList() {
		SWHttpApi.getWatchFriendList(this, holdeId, memberId, 1);
		ProgressHUD.showProgress(this, R.string.watch_friend_list_getting);
	}

	private void initDialog() {
		deleteDialog = new CustomAlertDialog(this) {
			@Override
			public void onRightBtnClick() {
				// Guards against a confirm with no selected row, for example after a finished
				// operation left the selection null.
				if (currentSelectedItem == null) {
					return;
				}
				// The server is told which friend to drop by the IM user and friend ids. The local
				// row is removed only when DETELE_WATCH_FRIEND succeeds.
				SWHttpApi.deleteWatchFriend(act, currentSelectedItem.getImUserID(), currentSelectedItem.getImFriendID());
				deleteDialog.dismiss();
				ProgressHUD.showProgress(act, R.string.zzsc);
			}
		};
		deleteDialog.setCusTitle(R.string.watch_friend_delete_nofity).setMsg(R.string.watch_friend_delete_content)
		.setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE_EDIT_FRIEND) {
				// The edited friend comes back under the same "holder_friend" key that onItemClick
				// used to send it. The row is replaced only after the server confirms.
				SWHttpApi.updateWatchFriend(this, (WatchFriendDTO)data.getSerializableExtra("holder_friend"));
				ProgressHUD.showProgress(act, R.string.loading);
			}
		}
	}

	@Override
	public void onApiResult(boolean success, String retMessage, ApiEnum api, ReturnBean<?> rb, Object data) {
		// Responses that arrive while the activity is finishing, or without a holder, are dropped.
		if(isFinishing() || currentHolder == null) return;
		if(success) {
			ProgressHUD.dismissProgress(this);
			switch (api) {
				case GET_WATCH_FRIEND_LIST:
					// Swaps in the server's list object. This works because the adapter reads
					// friendsList itself rather than a copy.
					friendsList = (List<WatchFriendDTO>) (rb.getObject());
					mAdapter.notifyDataSetChanged();
					break;
				case UPDATE_WATCH_FRIEND:
					// Position -1 means no row is pending, so a response with no selection leaves
					// the list alone. For example, updating row 2 replaces the third entry and
					// then resets the position, so a repeated response changes nothing.
					if(currentSeletedItemPosition > -1) {
						friendsList.set(currentSeletedItemPosition, (WatchFriendDTO)data);
						mAdapter.notifyDataSetChanged();
						currentSelectedItem = null;
						currentSeletedItemPosition = -1;
					}
					break;
				case DETELE_WATCH_FRIEND:
					if(currentSeletedItemPosition > -1) {
						// Shifts later rows up by one, so a delete at row 1 of three rows leaves
						// two rows.
						friendsList.remove(currentSeletedItemPosition);
						mAdapter.notifyDataSetChanged();
						currentSelectedItem = null;
						currentSeletedItemPosition = -1;
					}
					break;
			}
		} else {
			// A failed delete shows a fixed message, while other failures show the server's own
			// message.
			if(api == ApiEnum.DETELE_WATCH_FRIEND) {
				ProgressHUD.dismissProgress(this, false, R.string.scsb);
			} else {
				ProgressHUD.dismissProgress(this, false, retMessage);
			}
		}
	}

	class FriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// A null list counts as zero rows, which makes notifyDataSetChanged show the no-data
			// layout.
			return friendsList != null ? friendsList.size() : 0;
		}

		@Override
		public WatchFriendDTO getItem(int position) {
			// A position at or beyond the list size gives null, and callers check for that before
			// storing a selection.
			if(friendsList != null && position < friendsList.size()) {
				return friendsList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(R.layout.listitem_follow_member, parent, false);
			}
			// A recycled row keeps its looked-up child views in its tag, so findViewById runs only
			// once for each inflated view.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.name = convertView.findViewById(R.id.item_name);
				holder.sign = convertView.findViewById(R.id.item_phone);
				holder.admin = convertView.findViewById(R.id.tv_admin);
				holder.head = convertView.findViewById(R.id.user_head_image);
				holder.location = convertView.findViewById(R.id.iv_location_icon);
				holder.chat = convertView.findViewById(R.id.iv_chat_icon);
				holder.call = convertView.findViewById(R.id.iv_call_icon);
				convertView.setTag(holder);
			}

			WatchFriendDTO holderMember = getItem(position);
			holder.name.setText(holderMember.getNick());
			holder.sign.setText(CommonUtils.respaceJtoA(holderMember.getMobile()));
			holder.head.setImageResource(childHeadIcons[holderMember.getPhotoFlag()]);
			// These visibilities are set on every bind because recycled rows may carry state from
			// earlier items. In this list the admin badge is always hidden.
			holder.chat.setVisibility(View.VISIBLE);
			holder.call.setVisibility(View.VISIBLE);
			holder.admin.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView name = null;
			ImageView head = null;
			TextView sign = null;
			TextView admin = null;
			ImageView location = null;
			ImageView chat = null;
			ImageView call = null;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Switches between the list and the no-data view after every data change. With 0
			// friends only the no-data text shows.
			if (getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Records the row before launching the editor, so a successful UPDATE_WATCH_FRIEND
			// replaces that same position.
			currentSelectedItem = mAdapter.getItem(position);
			if(currentSelectedItem != null) {
				currentSeletedItemPosition = position;
				Intent intent = new Intent(act, AddAndSetMemberActivity.class);
				intent.putExtra("formWatchFriend", true);
				intent.putExtra("holder_friend", currentSelectedItem);
				startActivityForResult(intent, REQUEST_CODE_EDIT_FRIEND);
			}
		}
	}
}
