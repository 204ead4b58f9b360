/*
 * Lets the user pick the holder's relation from a grid of labels, each shown with a matching icon,
 * and stores the pick as its position in that array. Tapping a tile makes it the current choice
 * and redraws the grid so that only it has a red border. Save writes the position as a string into
 * the holder details. When needSave is true, the update is sent to the server and, on success,
 * also applied to the local holder and the database. In both cases the screen finishes with the
 * position as its result.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderDetailDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.imageview.CircleImageView;

import org.xutils.view.annotation.ViewInject;

public class RelationActivity extends BaseActivity implements View.OnClickListener{

	public static final String EXTRA_RELATION = "relation";
	public static final String EXTRA_NEED_SAVE = "need_save";

	/**
	 * Icons indexed by grid position, in step with the add_capsule_relation array; that array must
	 * have no more entries than this one, or getView goes out of bounds.
	 */
	public static final int[] HEAD_ICONS = {
	    R.drawable.avatar_father,
	    R.drawable.avatar_mom,
	    R.drawable.avatar_gradpa,
	    R.drawable.avatar_grandma,
	    R.drawable.avatar_1_def
	};

	@ViewInject(R.id.lv_relationlist)
	private GridView relationLV;

	private HolderInfo holderInfo;
	private HolderDetailDTO holderDetailDTO;
	private boolean needSave;
	/**
	 * Selected position; its initial value is the relation extra parsed as an int, with 0 passed
	 * as the fallback.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithRightText(R.layout.act_relation, R.string.detail_my_isbaby, R.string.save, this, true);

		Intent intent = this.getIntent();
		needSave = intent.getBooleanExtra(EXTRA_NEED_SAVE, true);
		current = StringUtil.toInt(intent.getStringExtra(EXTRA_RELATION), 0);
		holderInfo = (HolderInfo) intent.getSerializableExtra("holderbean");
		holderDetailDTO = (HolderDetailDTO) intent.getSerializableExtra("holder_detailbean");
		relationLV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		RelationAdapater adapter = new RelationAdapater();
		relationLV.setAdapter(adapter);
		relationLV.setOnItemClickListener(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			// The relation is stored as the position in text form, for example "2" for the third
			// tile.
			if (holderDetailDTO != null) {
				holderDetailDTO.setRelation(String.valueOf(current));
			}
			// When needSave is false, nothing is sent and the choice is only returned to the
			// caller.
			if (needSave) {
				SWHttpApi.updateHolderDetail(this, holderDetailDTO);
			} else {
				setResult();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart(ApiEnum api, Object o) {
		switch (api) {
		case UPDATE_HOLDER_INFO:    //修改关爱宝资料
			ProgressHUD.showProgress(this, R.string.processing);
			break;
		default:
			ProgressHUD.showProgress(this, R.string.loading);
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> rb, Object o) {
		if (success) {
			ProgressHUD.dismissProgress(this);
			switch (api) {
			// On success the chosen relation is copied into holderInfo and the database before
			// returning, so local data matches the server.
			case UPDATE_HOLDER_INFO:
				ToastUtil.show(this, this.getResources().getString(R.string.submit_succeed));
				if (holderInfo != null) {
					holderInfo.setRelation(String.valueOf(current));
				}
				DBHelper.updateHolder(this, holderInfo);
				setResult();
				break;
			default:
				break;
			}
		} else {
			switch (api) {
			default:
				ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
				break;
			}
		}
	}

	/**
	 * Returns the position as an int under EXTRA_RELATION (the incoming extra is read as a
	 * string), sets RESULT_OK and closes the screen.
	 */
	private void setResult() {
		Intent i = new Intent();
		i.putExtra(EXTRA_RELATION, current);
		RelationActivity.this.setResult(RESULT_OK, i);
		finish();
	}

	private class RelationAdapater extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// Count and labels come from the add_capsule_relation string array, loaded again on
			// each call.
			return RelationActivity.this.getResources().getStringArray(R.array.add_capsule_relation).length;
		}

		@Override
		public String getItem(int pos) {
			return RelationActivity.this.getResources().getStringArray(R.array.add_capsule_relation)[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(RelationActivity.this).inflate(R.layout.griditem_relation, null);
				holder = new ViewHolder();
				holder.iconIV = view.findViewById(R.id.iv_icon);
				holder.relationTV = view.findViewById(R.id.tv_relation);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			holder.relationTV.setText(getItem(pos));
			holder.iconIV.setImageResource(HEAD_ICONS[pos]);
			// A border color of 0 is fully transparent, so only the selected tile shows a red
			// ring.
			holder.iconIV.setBorderColor(current == pos ? Color.RED : 0);
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
			// Redrawing after each tap moves the red border to the newly chosen tile.
			current = pos;
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		CheckedTextView relationTV;
		CircleImageView iconIV;
	}
}
