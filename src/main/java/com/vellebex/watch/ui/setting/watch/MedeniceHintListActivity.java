/*
 * Shows the current holder's medicine reminders as a list; admins can add, edit, delete and switch
 * them on or off, while other users only see them. Each change goes out through an SWHttpApi call
 * and shows a progress dialog, and onApiResult applies the server's answer to medeniceList,
 * re-sorts it where needed and refreshes the adapter. Edit, delete and toggle first record the
 * touched row in currentSelectedItem and currentSeletedItemPosition, and the matching response
 * handler uses that position to remove the old entry. Adding and editing both go through
 * AddMedeniceHintActivity, and its returned DTO decides whether a create or an update is sent.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.JsonUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.MedeniceInfoDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 吃药提醒
 */
public class MedeniceHintListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for starting AddMedeniceHintActivity; the result is matched on RESULT_CODE
	 * only, not on this value.
	 */
	public static final int REQUEST_CODE = 0x65;
	public static final int RESULT_CODE = 0x66;

	private MedeniceHintListActivity act;
	private User currentUser;

	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoMedicineData)
	private TextView tvNoData;
	@ViewInject(R.id.medenice_list_root)
	LinearLayout llMedeniceListRoot;
	@ViewInject(R.id.medicineListView)
	private SwipeMenuListView mListView;

	/**
	 * Row being edited, deleted or toggled, kept until the server answers; the answer handlers
	 * then clear it and set the position to -1.
	 */
	private MedeniceInfoDTO currentSelectedItem;
	private int currentSeletedItemPosition;
	private MedeniceAdapter mAdapter;
	private List<MedeniceInfoDTO> medeniceList = new ArrayList<MedeniceInfoDTO>();

	private long holderId;
	private long memberId;
	private CustomAlertDialog deleteDialog;
	/**
	 * Cap on reminders; setAddIconVisibility hides the add button once the list reaches this size.
	 */
	private int MAX_LIST_NUMBER = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;

		// Without a user the app returns to login; without a holder (a base-class field) the
		// screen closes, so later code can dereference both.
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		if (currentUser == null) {
			App.getInstance().exitToLogin();
			return;
		}
		if (currentHolder == null) {
			finish();
			return;
		}

		memberId = currentAccount.getId();
		holderId = currentHolder.getHolderId();

		// Only admins get the add button; for others both right-side views are hidden.
		if (currentHolder.isAdmin()) {
			setContentViewWithRightImg(R.layout.activity_medienice_hint, R.string.title_medicine_hint, R.drawable.bg_add_security_zone, this, true);
		} else {
			setContentView(R.layout.activity_medienice_hint, R.string.title_medicine_hint, true);
			mRightView.setVisibility(View.GONE);
			mRightImgBtn.setVisibility(View.GONE);
		}

		getMedicineListData();
		initListView();
		initDialog();
		tvNoData.setText(getString(R.string.stv_no_record));
	}

	private void initListView() {
		mAdapter = new MedeniceAdapter();
		// Builds one red "delete" item per row, 90 dp wide, shown by swiping the row.
		SwipeMenuCreator creator = menu -> {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			deleteItem.setWidth(CommonUtils.dip2px(act, 90.0F));
			deleteItem.setTitle(R.string.sos_number_delete);
			deleteItem.setTitleSize(20);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addRightMenuItem(deleteItem);
		};

		mListView.setAdapter(mAdapter);
		// Swipe-to-delete and tap-to-edit are installed for admins only, so other users can
		// neither open the editor nor delete.
		if (currentHolder.isAdmin()) {
			mListView.setMenuCreator(creator);
			// Records the swiped row and asks for confirmation; the delete request itself is sent
			// from the dialog's right button.
			mListView.setOnMenuItemClickListener((position, flag, menu, itemposition) -> {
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

	private void initDialog() {
		(deleteDialog = new CustomAlertDialog(this) {

			@Override
			public void onRightBtnClick() {
				MedeniceHintListActivity.this.deleteDialog.dismiss();
				// The request uses the recorded item's medicine id, and HOLDERMEDICINE_DELETE
				// later removes the entry at the recorded position.
				if (MedeniceHintListActivity.this.currentSelectedItem == null) return;
				SWHttpApi.holderMedicineDelete(MedeniceHintListActivity.this.act, MedeniceHintListActivity.this.memberId,
						MedeniceHintListActivity.this.holderId, MedeniceHintListActivity.this.currentSelectedItem.getMedicineId());
				ProgressHUD.showProgress(MedeniceHintListActivity.this.act, R.string.zzsc);
			}

		}).setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
	}

	/**
	 * Asynchronous fetch; the list is filled in by the HOLDERMEDICINE_GET branch of onApiResult.
	 */
	private void getMedicineListData() {
		SWHttpApi.holderMedicineGet(this, memberId, holderId);
		ProgressHUD.showProgress(this, R.string.medenice_getlist);
	}

	/**
	 * 时间戳转时间
	 */
	private String[] stamp2time(long when) {
		String[] strings = new String[2];
		Date date = new Date(when);
		SimpleDateFormat format = new SimpleDateFormat("HH");
		String time = format.format(date);
		String unitn;
		int d = Integer.parseInt(time);
		if (d > 12) {
			unitn = getResources().getString(R.string.afternoon);
		} else if (d == 12) {
			unitn = getResources().getString(R.string.afternoon);
		} else if (d == 0) {
			unitn = getResources().getString(R.string.beforenoon);
		} else {
			unitn = getResources().getString(R.string.beforenoon);
		}
		time = time + ":" + new SimpleDateFormat("mm").format(date);
		strings[0] = time;
		strings[1] = unitn;
		return strings;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_left:
			finish();
			break;
		case R.id.act_abs_btn_right:
			// Seeds the editor with a new reminder: medicine id -1 marks it as not yet created,
			// the time is now as "HH:mm" (for example 08:05), no repeat days are set ("0000000")
			// and it starts enabled.
			long a = System.currentTimeMillis();
			Date date = new Date(a);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String time = format.format(date);
			Intent intent = new Intent(this, AddMedeniceHintActivity.class);
			MedeniceInfoDTO dto = new MedeniceInfoDTO();
			dto.setMedicineId(-1L);
			dto.setMedicineTimeStr(time);
			dto.setMedicineName(getResources().getString(R.string.title_medicine_hint));
			dto.setMedicineTime(System.currentTimeMillis());
			dto.setRepeatExpression("0000000");
			dto.setStatus(true);
			intent.putExtra("holder_medicine", dto);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CODE carries a reminder back; its id picks the call, so -1 (from the add
		// button) creates and a real id (from a row tap) updates.
		if (resultCode == RESULT_CANCELED) return;
		switch (resultCode) {
		case RESULT_CODE:
			MedeniceInfoDTO dto = (MedeniceInfoDTO) data.getSerializableExtra("holder_medicine");
			if (dto.getMedicineId() == -1L) {
				SWHttpApi.createHolderMedicine(this, memberId, holderId, dto);
			} else {
				SWHttpApi.updateHolderMedicine(this, memberId, holderId, dto);
			}
			ProgressHUD.showProgress(this, R.string.sos_seting);
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> rb, Object o) {
		// Answers that arrive after the screen closes, or when no holder id is set, are dropped.
		if (isFinishing() || holderId == 0) return;

		if (success) {
			switch (api) {
			case HOLDERMEDICINE_GET:
				// The server list replaces the local one; a null result becomes an empty list, so
				// the empty-state view shows instead of a crash.
				medeniceList = (List<MedeniceInfoDTO>) rb.getObject();
				if (medeniceList == null) medeniceList = new ArrayList<MedeniceInfoDTO>();
				setAddIconVisibility();
				ProgressHUD.dismissProgress(this);
				mAdapter.notifyDataSetChanged();
				break;
			case HOLDERMEDICINE_CREATE:
				// The sent DTO comes back as o, and the new id is read from the "alarmId" field of
				// the response. Only a positive id adds the reminder and re-sorts the list; a
				// parse failure is printed and skipped, and the progress dialog closes either way.
				MedeniceInfoDTO dto = (MedeniceInfoDTO) o;
				try {
					long medeniceId = JsonUtil.fromObject(rb.getObject()).getLong("alarmId");
					if (medeniceId > 0) {
						dto.setMedicineId(medeniceId);
						medeniceList.add(dto);
						Collections.sort(medeniceList);
						mAdapter.notifyDataSetChanged();
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				setAddIconVisibility();
				ProgressHUD.dismissProgress(this);
				break;
			case HOLDERMEDICINE_UPDATE:
				// Response code 40107 reloads the whole list from the server instead of patching
				// it locally.
				if (Integer.parseInt(rb.getCode()) == 40107) {// 重新获取一次数据
					getMedicineListData();
				} else {
					MedeniceInfoDTO bean = (MedeniceInfoDTO) o;
					// The edited reminder replaces the one at the recorded position; the list is
					// then re-sorted because the new time may change its place.
					if (currentSelectedItem != null) {
						medeniceList.remove(currentSeletedItemPosition);
						currentSelectedItem = null;
						currentSeletedItemPosition = -1;
					}
					medeniceList.add(bean);
					Collections.sort(medeniceList);
					mAdapter.notifyDataSetChanged();
					ProgressHUD.dismissProgress(this);
				}
				break;
			case HOLDERMEDICINE_DELETE:
				// Removes by the recorded position, which assumes the list has not changed since
				// the swipe.
				if (currentSelectedItem != null) {
					medeniceList.remove(currentSeletedItemPosition);
					currentSelectedItem = null;
					currentSeletedItemPosition = -1;
				}
				setAddIconVisibility();
				ProgressHUD.dismissProgress(this);
				mAdapter.notifyDataSetChanged();
				break;
			// The new status was already set on the DTO when the box changed, so success only
			// closes the progress dialog and redraws.
			case HOLDERMEDICINE_UPDATESTATUS:
				ProgressHUD.dismissProgress(this);
				mAdapter.notifyDataSetChanged();
			default:
				break;
			}

		} else {
			ProgressHUD.dismissProgress(this);
			// A failed fetch with no response body also hides the add button, because the list
			// size is unknown.
			if (ApiEnum.HOLDERMEDICINE_GET == api) {
				if (rb != null) {
					ProgressHUD.dismissProgress(this, false, rb.getMessage());
				} else {
					mRightView.setVisibility(View.INVISIBLE);
					ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
				}
			} else {
				ToastUtil.show(this, msg);
			}
		}
	}

	/**
	 * For example, with 5 reminders the add button becomes INVISIBLE; after one delete leaves 4,
	 * it is VISIBLE again.
	 */
	private void setAddIconVisibility() {
		if (medeniceList.size() >= MAX_LIST_NUMBER) {
			mRightView.setVisibility(View.INVISIBLE);
		} else {
			mRightView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 转换周期
	 */

	private String repeatExpression2text(String repeat) {
		// The repeat string has one '0'/'1' character per day, indexed like week_days_short. Three
		// patterns map to preset labels; any other pattern lists the short names of its '1' days,
		// each followed by a space. For example, "0100100" gives ds[1] + " " + ds[4] + " ".
		if ("0111110".equals(repeat)) return getResources().getString(R.string.clock_weekday);
		if ("1111111".equals(repeat)) return getResources().getString(R.string.clock_everyday);
		if ("1000001".equals(repeat)) return getResources().getString(R.string.clock_weekend);

		String[] ds = getResources().getStringArray(R.array.week_days_short);
		StringBuffer sb = new StringBuffer();
		char[] weekdays = repeat.toCharArray();
		for (int i = 0; i < weekdays.length; i++) {
			if (weekdays[i] == '1') {
				sb.append(ds[i] + " ");
			}
		}
		return sb.toString();
	}

	/**
	 * Row views plus the row's current position; pos is rewritten on every bind because rows are
	 * recycled.
	 */
	private class ViewHolder implements CompoundButton.OnCheckedChangeListener {
		TextView timeTv;
		TextView detailTv;
		CheckBox chk;
		View root;
		int pos;

		ViewHolder(View v) {
			timeTv = v.findViewById(R.id.clock_list_tv_time);
			detailTv = v.findViewById(R.id.clock_list_tv_detail);
			chk = v.findViewById(R.id.clock_list_chk_onoff);
			// Non-admins see a disabled checkbox with no listener, so they cannot send status
			// changes.
			if (currentHolder.isAdmin()) {
				chk.setEnabled(true);
				chk.setOnCheckedChangeListener(this);
			} else {
				chk.setEnabled(false);
			}

			root = v;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Optimistic toggle: the DTO status and the row background (white when on, gray when
			// off) change before the server replies, and the status call carries the new value.
			currentSelectedItem = mAdapter.getItem(pos);
			if (currentSelectedItem != null) {
				currentSeletedItemPosition = pos;
				root.setBackgroundColor(getResources().getColor(isChecked ? com.just.agentweb.R.color.white : R.color.gray_white));
				currentSelectedItem.setStatus(isChecked);
				SWHttpApi.holderMedicineUpdateStatus(act, memberId, holderId, currentSelectedItem.getMedicineId(), isChecked);
				ProgressHUD.showProgress(act, R.string.sos_seting);
			}
		}

	}

	private class MedeniceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// getItem returns null past the end of the list, and the click and toggle handlers
			// check for null before using the item.
			return medeniceList != null ? medeniceList.size() : 0;
		}

		@Override
		public MedeniceInfoDTO getItem(int position) {
			if (medeniceList != null && position < medeniceList.size()) {
				return medeniceList.get(position);
			} else return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(act).inflate(R.layout.listitem_clock_list, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.pos = position;

			MedeniceInfoDTO dto = medeniceList.get(position);
			holder.timeTv.setText(dto.getMedicineTimeStr());
			if (dto.getRepeatFlag() == 1) {
				holder.detailTv.setText(dto.getMedicineName() + " , " + repeatExpression2text(dto.getRepeatExpression()));
			} else {
				holder.detailTv.setText(dto.getMedicineName());
			}
			// The listener is removed before setChecked so that binding a recycled row does not
			// fire onCheckedChanged and send a status update to the server.
			holder.chk.setOnCheckedChangeListener(null);
			holder.chk.setChecked(dto.getStatus());
			if (currentHolder.isAdmin()) {
				holder.chk.setOnCheckedChangeListener(holder);
			}

			holder.root.setBackgroundColor(getResources().getColor(dto.getStatus() ? com.just.agentweb.R.color.white : R.color.gray_white));
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			currentSelectedItem = getItem(position);
			if (currentSelectedItem != null) {
				currentSeletedItemPosition = position;
				Intent intent = new Intent(act, AddMedeniceHintActivity.class);
				intent.putExtra("holder_medicine", currentSelectedItem);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				llMedeniceListRoot.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				llMedeniceListRoot.setVisibility(View.VISIBLE);
			}
		}

	}
}
