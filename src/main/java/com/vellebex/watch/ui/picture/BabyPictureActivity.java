/*
 * Shows a holder's photo album grouped by day, with pull-to-refresh, load-more, remote capture and
 * a selection mode for sharing or deleting. Each list request goes through SWHttpApi and its
 * result comes back in onApiResult. That callback fills pictureBeanList, moves the
 * fromDate/viewFlag paging cursor and stops the refresh or load indicator. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, restarts the list from the newest day. The
 * popup menu turns selection mode on, and resetSelectState turns it off, clearing the static
 * selectList that the static helpers expose.
 */
package com.vellebex.watch.ui.picture;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellebex.utils.JsonUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.DayPictureBean;
import com.vellebex.watch.bean.HolderAlbumDTO;
import com.vellebex.watch.bean.PictureShowItemDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.msg.ArrowLoadViewCreator;
import com.vellebex.watch.ui.msg.ArrowRefreshViewCreator;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.MenuBabyPicture;
import com.vellebex.widget.ShareDialog;
import com.vellebex.widget.photoview.PhotoRelativeLayout;
import com.recyclerloadandrefresh.library.LoadRecyclerView;
import com.recyclerloadandrefresh.library.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BabyPictureActivity extends BaseActivity implements LoadRecyclerView.OnLoadListener,
		RefreshRecyclerView.OnRefreshListener {
	private static final String TAG = "BabyPictureActivity";
	/**
	 * This is matched against the result code, not the request code, in onActivityResult. A
	 * returning screen sets it along with a "fileId" extra to remove that one picture locally.
	 */
	public static final int DELETE_CODE = 1002;
	@ViewInject(R.id.baby_no_picture)
	private ImageView ivNopicture;
	@ViewInject(R.id.button_layout)
	private RelativeLayout buttonLayout;
	@ViewInject(R.id.ivShare)
	private ImageView ivShare;
	@ViewInject(R.id.ivDelete)
	private ImageView ivDelete;
	@ViewInject(R.id.share_to_paipaishow)
	private View share2Paipai;
	/**
	 * Static so the static add, remove and size helpers can reach it without an instance. initData
	 * replaces it on every onCreate, so it only holds the current screen's selection.
	 */
	private static ArrayList<DayPictureBean> selectList;
	@ViewInject(R.id.refresh_view)
	private LoadRecyclerView recyclerView;
	private BabyPictureAdapter adapter;
	private Context context;
	@ViewInject(R.id.tv_no_photo)
	private TextView tvNoPhoto;
	@ViewInject(R.id.button_take)
	private PhotoRelativeLayout btnTake;
	/**
	 * True while the grid is selectable. In that state the title button and the back key cancel
	 * selection instead of opening the menu or closing the screen.
	 */
	private boolean isChooseState;
	private boolean needClear;
	/**
	 * "0" means start from the newest day. After each non-empty page it becomes the day of the
	 * last group received.
	 */
	private String fromDate = "0"; // 翻页标记日期
	/**
	 * Sent with every list request. It is reset to 0 on every restart and set to 1 once a list
	 * response succeeds.
	 */
	private int viewFlag = 0; // 标记，用于上下翻页时使用
	private RemotePicReceiver remotePicReceiver;
	private MenuBabyPicture menu;

	/**
	 * Chooses which action a tap on button_layout performs while in select mode.
	 */
	private enum PagerState {
		STATE_NONE(0), STATE_SHARE(1), STATE_DELETE(2);

		private int state = 0;

		private PagerState(int state) {
			this.state = state;
		}

		int getState() {
			return this.state;
		}
	}

	private PagerState state = PagerState.STATE_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The right title button is routed into the same onClick as the annotated views, so
		// act_abs_btn_right is handled there.
		setContentViewWithRightImg(R.layout.act_baby_picture, R.string.baby_picture_title, R.drawable.icon_menu,
				v -> onClick(v),true);
		context = this;
		// initData must run before initView, because initView hands pictureBeanList and typeface
		// to the adapter and immediately calls onRefresh.
		initData();
		initView();
		initReceiver();
	}

	/**
	 * 启动注册远程刷新广播
	 */
	private void initReceiver() {
		remotePicReceiver = new RemotePicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.vellebex.watchfamily.intent.action.TK_PIC");
		registerReceiver(remotePicReceiver, filter);
	}

	/**
	 * 用于监听更新图片的
	 */
	class RemotePicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("REFRESHPIC", "接到刷新广播");
			if (intent.getAction().equals("com.vellebex.watchfamily.intent.action.TK_PIC")) {
				// Resetting the cursor and setting needClear makes the next list result replace
				// what is shown instead of continuing from the old position.
				viewFlag = 0; // 重置分页标识，因为是远程拍照，直接重头开始查
				needClear = true;
				fromDate = "0";
				SWHttpApi.getBabyPictureList(BabyPictureActivity.this, currentAccount.getId(),currentHolder.getHolderId(),
						fromDate, viewFlag, 4);
			}
		}
	}

	/**
	 * Adds the bean only if no selected entry has the same fileId, so selecting the same picture
	 * twice adds it once. The loop scans the whole list even after a match.
	 */
	public static void addSelectPicture(DayPictureBean bean) {
		boolean isRepetitive = false;
		for (DayPictureBean data : selectList) {
			if (data.getFileId().equals(bean.getFileId())) {
				isRepetitive = true;
			}
		}
		//如果没有相同的，才能添加
		if (!isRepetitive) {
			selectList.add(bean);
		}
	}

	/**
	 * Removes only the first entry with a matching fileId. That is enough because addSelectPicture
	 * keeps the ids unique.
	 */
	public static void removeFromSelectList(DayPictureBean bean) {
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i).getFileId().equals(bean.getFileId())) {
				selectList.remove(i);
				return;
			}
		}
	}

	public static int getSelectListSize() {
		return selectList.size();
	}

	private void initData() {
		needClear = true;
		selectList = new ArrayList<>();
		pictureBeanList = new ArrayList<>();
		// The font is loaded once here and passed to the adapter for the month and day labels.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/date_font.ttf");
	}

	private void initView() {
		//先不管是不是管理员，只要拥有远程拍照功能，就让拍照按钮显示

		if (DeviceAdapter.hasRemotePhoto(currentHolder.getDevicetype())) {
			btnTake.setVisibility(View.VISIBLE);
		}
		buttonLayout.setVisibility(View.GONE);
		adapter = new BabyPictureAdapter(this, R.layout.listitem_picture_list, pictureBeanList, typeface,
				currentHolder, currentAccount, isChooseState);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		recyclerView.addLoadViewCreator(new ArrowLoadViewCreator());
		recyclerView.addRefreshViewCreator(new ArrowRefreshViewCreator());
		recyclerView.setLoadListener(this);
		recyclerView.setRefreshListener(this);
		// The first load goes through onRefresh so that mRefreshing is set and the first response
		// stops the refresh indicator.
		onRefresh();
	}

	private boolean mRefreshing = false;
	private boolean mLoading = false;

	/**
	 * Continues from the current fromDate and viewFlag, passing 7 where the refresh calls pass 4.
	 * It does not set mLoading itself; onLoad does that after calling it.
	 */
	private void loadMoreData() {
		//日期游标和操作符合成翻页参数
		SWHttpApi.getBabyPictureList(BabyPictureActivity.this, currentAccount.getId(),
				currentHolder.getHolderId(), fromDate, viewFlag, 7);
	}

	/*********************************************************************************
	 *
	 * 点击事件
	 *
	 ********************************************************************************/
	@Event({
			R.id.act_abs_btn_right,
			R.id.button_layout,
			R.id.share_to_paipaishow,
			R.id.button_take })
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_abs_btn_right:
				//显示菜单
				if (isChooseState) {
					//重置状态和选中的照片
					resetSelectState();
					// Leaving selection mode restores the title text that the menu listener
					// changed to cancel.
					mRightTextBtn.setText(R.string.share);
				} else {
					showPopupWindow();
				}
				break;
			case R.id.button_layout:
				switch (state) {
					case STATE_DELETE:
						// The id list is built before resetSelectState, because the reset clears
						// selectList.
						String fileId = generateFileArrayString();
						resetSelectState();
						SWHttpApi.deleteBabyPicture(this, currentAccount.getId(),
								currentHolder.getHolderId(), fileId);
						break;
					case STATE_SHARE:
						previewPicture();
						break;
					default:
						break;
				}
				break;
			case R.id.share_to_paipaishow:
				shareToPaipai();
				break;
			// Success only shows a notice dialog. The list is reloaded separately, when the TK_PIC
			// broadcast arrives.
			case R.id.button_take:
				//远程拍照
				SWHttpApi.sendCmdTakePic(BabyPictureActivity.this, currentHolder.getHolderId(),
						currentAccount.getId(), null);
				break;
		}
	}

	private ShareDialog dialog;

	private void shareToPaipai() {
		log("已选中" + selectList.size() + "张照片");
		if (dialog == null) {
			dialog = new ShareDialog(context);
		}
		// 选中的照片ID列表
		String fileIds = generateFileArrayString();
		// fileIds is captured before the dialog opens. Selection is reset only when the share
		// listener fires, so closing the dialog without sharing keeps the selection.
		dialog.setShareListener((title, content) -> {
			SWHttpApi.shareToPaipai(BabyPictureActivity.this,currentAccount.getId(),
					currentHolder.getHolderId(), fileIds, title, content);
			resetSelectState();
		});
		dialog.show();
	}

	/**********************************************************************************
	 * 以字符串数组的格式传回选中的照片ID
	 **********************************************************************************/
	private String generateFileArrayString() {
		// Builds a bracketed, comma-separated list without quotes or spaces. For example, ids 11,
		// 12 and 13 give "[11,12,13]", and an empty selection gives "[]".
		String fileIds = "[";
		for (int i = 0; i < selectList.size(); i++) {
			if (i != selectList.size() - 1) {
				fileIds += selectList.get(i).getFileId() + ",";
			} else {
				fileIds += selectList.get(i).getFileId();
			}
		}
		fileIds += "]";
		log("选中的文件为：" + fileIds);
		return fileIds;
	}

	/**********************************************************************************
	 * 预览图片
	 **********************************************************************************/
	private void previewPicture() {
		// Only the URLs go to the preview screen. shareList is filled before resetSelectState
		// clears selectList, so the intent keeps every selected URL.
		ArrayList<String> shareList = new ArrayList<>();
		for (int i = 0; i < selectList.size(); i++) {
			shareList.add(selectList.get(i).getUrl());
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("shareList", shareList);
		intent.setClass(this, PreviewPictureActivity.class);
		startActivity(intent);
		resetSelectState();
	}

	private ArrayList<HolderAlbumDTO> pictureBeanList;
	private Typeface typeface;

	/*********************************************************************************
	 *
	 * http回调的接口
	 *
	 ********************************************************************************/
	@Override
	public void onApiResult(boolean success, String message, ApiEnum ae, ReturnBean<?> re, Object extra) {
		// Receives results for the calls made with this activity as the callback. The adapter's
		// favor and load-more calls use their own DataCallBack instead.
		if (success) {
			switch (ae) {
				case GET_BABY_PICTURE_LIST:
					// needClear is consumed by the first successful list response after a restart.
					if (needClear) {
						needClear = false;
						pictureBeanList.clear();
					}
					ArrayList<HolderAlbumDTO> list = (ArrayList<HolderAlbumDTO>) re.getObject();
					viewFlag = 1; // 完成一次查询后viewFlag设置为1
					// A non-empty response replaces the whole list and moves fromDate to its last
					// day. An empty response keeps the current items and the cursor, though
					// viewFlag is still set to 1.
					if (list != null && !list.isEmpty()) {
						pictureBeanList.clear();
						pictureBeanList.addAll(list);
						fromDate = pictureBeanList.get(pictureBeanList.size() - 1).getDay();
					}
					// Stops whichever of refresh or load is pending before the views are updated.
					stopLoadAndRefresh(true);
					notifyDataChanged();
					break;
				case SHARE_TO_PAIPAI:
					Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this, BabyCenterActivity.class).putExtra("PictureShowItemDTO",
							(PictureShowItemDTO) JsonUtil.toBean(JsonUtil.toJson(re.getObject()), PictureShowItemDTO.class)));
					break;
				case DELETE_BABY_PICTURE:
					// After a server-side delete, paging restarts from the newest day with
					// needClear set, so the reloaded list replaces the old one.
					needClear = true;
					fromDate = "0";
					viewFlag = 0;
					loadMoreData();
					break;
				case CMD_TAKE_PIC:
					CustomAlertDialog dialog = new CustomAlertDialog(this, R.string.baby_remote_photo,
							R.string.take_photo_tint, null);
					dialog.setLeftButtonVisible(false);
					dialog.show();
					break;
			}
		} else {
			switch (ae) {
				case GET_BABY_PICTURE_LIST:
					// A failed list request only stops the indicator; the items and the cursor
					// stay as they were.
					stopLoadAndRefresh(false);
					break;
				case SHARE_TO_PAIPAI:
					Toast.makeText(context, R.string.baby_picture_share_fail, Toast.LENGTH_SHORT).show();
				default:
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any returning screen that sets DELETE_CODE triggers the
		// local removal.
		if (resultCode !=Activity.RESULT_CANCELED){
			switch (resultCode){
				case DELETE_CODE:
					//点击图片进入大图的删除图标
					String deleted = data.getStringExtra("fileId");
					for (HolderAlbumDTO day : pictureBeanList) {
						for (Iterator<DayPictureBean> it = day.getFileList().iterator(); it.hasNext(); ) {
							if (deleted.equals(it.next().getFileId())) it.remove();
						}
					}
					// Day groups that are left without files are then dropped.
					for (int i = 0; i < pictureBeanList.size(); i++) {
						if (pictureBeanList.get(i).getFileList().size() == 0)
							pictureBeanList.remove(i);
					}
					notifyDataChanged();
					break;
			}
		}
	}
	/**
	 * description：显示popupwindow
	 */
	private void showPopupWindow() {
		// A new menu is built on each open, and the listener clears the reference after a choice.
		// Delete is offered only to admins, and a null holder counts as non-admin.
		menu = new MenuBabyPicture(this, menuclicklistener);

		//设置默认菜单项
		if (currentHolder == null || !currentHolder.isAdmin()) {
			//普通成员只有分享可以使用
			menu.setDeleteMenuVisible(View.GONE);
		}else{
			menu.setDeleteMenuVisible(View.VISIBLE);
		}
		// Right-aligns the popup with the title bar. For example, menu width 300, title width 1080
		// and right view left 980 give rightW 100, so the menu shifts 200 left. The vertical
		// offset moves it from the button's bottom down to the title bar's bottom.
		int winW = menu.getWidth();
		int rightW = mTitleLayout.getWidth() - mRightView.getLeft();
		int off_ax = winW - rightW;

		int winH = mTitleLayout.getBottom() - (mTitleLayout.getTop() + mRightView.getBottom());
		menu.showAsDropDown(mRightView, -off_ax, winH);

	}

	/** 为弹出窗口实现监听类 */
	private View.OnClickListener menuclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Either menu item turns on selection mode. Share shows the share and paipai buttons,
			// while delete shows only the delete icon, both inside button_layout.
			menu.dismiss();
			//打开选中模式，让recyclerview的转态改为选中状态
			isChooseState = true;
			//改变右上角文字
			mRightTextBtn.setText(R.string.cancel);
			if (v.getId() == R.id.menu_share) {//通过View对象的id来识别点击的是哪个控件
				state = PagerState.STATE_SHARE;
				buttonLayout.setVisibility(View.VISIBLE);
				ivShare.setVisibility(View.VISIBLE);
				share2Paipai.setVisibility(View.VISIBLE);
				ivDelete.setVisibility(View.GONE);
			} else if (v.getId() == R.id.menu_delete) {
				state = PagerState.STATE_DELETE;
				buttonLayout.setVisibility(View.VISIBLE);
				ivShare.setVisibility(View.GONE);
				share2Paipai.setVisibility(View.GONE);
				ivDelete.setVisibility(View.VISIBLE);
			}
			//设置adapter为选中状态，可选状态
			adapter.setChooseState(isChooseState);
			notifyDataChanged();
			menu = null;
		}
	};
	/**
	 * 重置状态、重置选中列表、刷新界面
	 */
	public void onBackPressed() {
		// In selection mode, back only leaves selection and the screen stays open.
		if (isChooseState) {
			resetSelectState();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Clears selectList and also clears the selected flag on every file, so that rebinding shows
	 * nothing checked. The pager state is left as it is until the next menu choice sets it.
	 */
	private void resetSelectState() {
		isChooseState = false;
		adapter.setChooseState(isChooseState);
		buttonLayout.setVisibility(View.GONE);//隐藏button_layout
		selectList.clear();
		for (int i = 0; i < pictureBeanList.size(); i++) {
			for (int j = 0; j < pictureBeanList.get(i).getFileList().size(); j++) {
				pictureBeanList.get(i).getFileList().get(j).setSelected(false);
			}
		}
		notifyDataChanged();
	}

	private void log(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * A load is refused while a refresh is pending. mLoading stays set until stopLoadAndRefresh
	 * runs on the response.
	 */
	@Override
	public void onLoad() {
		if (mRefreshing) {
			Toast.makeText(this, getString(R.string.refreshing), Toast.LENGTH_SHORT).show();
			return;
		}
		loadMoreData();
		mLoading = true;
	}

	@Override
	public void onRefresh() {
		// A refresh is refused while loading, and its indicator is stopped at once. Otherwise the
		// request uses the current fromDate and viewFlag rather than resetting them.
		if (mLoading) {
			Toast.makeText(this, getString(R.string.now_loading), Toast.LENGTH_SHORT).show();
			recyclerView.onStopRefresh(true);
			return;
		}
		SWHttpApi.getBabyPictureList(BabyPictureActivity.this, currentAccount.getId(),
				currentHolder.getHolderId(), fromDate, viewFlag, 4);
		mRefreshing = true;
	}

	/**
	 * With no days, the list and the title menu icon are hidden. With data, both are shown again.
	 */
	private void notifyDataChanged() {
		if (pictureBeanList == null || pictureBeanList.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			ivNopicture.setVisibility(View.GONE);
			mRightImgBtn.setVisibility(View.GONE);
		} else {
			Log.d("pictureBeanList", "pictureBeanList列表数目:" + pictureBeanList.size());
			recyclerView.setVisibility(View.VISIBLE);
			ivNopicture.setVisibility(View.GONE);
			mRightImgBtn.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each flag is checked and cleared separately, so calling this when nothing is pending changes
	 * nothing.
	 */
	private void stopLoadAndRefresh(Boolean isSuccess) {
		if (mLoading) {
			recyclerView.onStopLoad(isSuccess);
			mLoading = false;
		}
		if (mRefreshing) {
			recyclerView.onStopRefresh(isSuccess);
			mRefreshing = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears any pending indicator flags, then unregisters the receiver from initReceiver.
		stopLoadAndRefresh(false);
		unregisterReceiver(remotePicReceiver);
		super.onDestroy();
	}
}
