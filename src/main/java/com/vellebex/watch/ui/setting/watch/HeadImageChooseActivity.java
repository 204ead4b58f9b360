/*
 * Shows a grid of avatars, using either the member set or the watch-friend set chosen by the
 * formWatchFriend extra; labels come from the matching string array. The incoming HeadImage id
 * gets a red border. A tap returns the id as back_image under HEAD_IMAGE_RESULT_CODE and closes
 * the screen. The two sets map grid positions to ids differently, so the highlight in getView and
 * the id in onItemClick must use the same mapping.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.imageview.CircleImageView;

import org.xutils.view.annotation.ViewInject;

/**
 * 选择头像
 */

public class HeadImageChooseActivity extends BaseActivity {

	@ViewInject(R.id.lv_relationlist)
	private GridView relationLV;

	/**
	 * Read in onCreate before the adapter is attached, because getCount, getItem and getView all
	 * branch on it.
	 */
	private boolean formWatchFriend = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.act_relation, R.string.member_choose_head_iamge, true);
        Intent data = getIntent();
        // If the extra is missing this is 0, which selects the default avatar.
        current = data.getIntExtra("HeadImage", 0);
        formWatchFriend = data.getBooleanExtra("formWatchFriend", false);
        relationLV.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        RelationAdapter madapter = new RelationAdapter();
        relationLV.setAdapter(madapter);
        relationLV.setOnItemClickListener(madapter);
	}

    /**
     * -1 is only the field's start value; onCreate always overwrites it.
     */
    private int current = -1;

	/** 用户头像id */
    public int[] headIcons = { R.drawable.avatar_father, R.drawable.avatar_mom,
            R.drawable.avatar_gradpa, R.drawable.avatar_grandma, R.drawable.avatar_uncle,
            R.drawable.avatar_aunt, R.drawable.avatar_1_def };

	/** 手表联系人头像id */
	public int[] childHeadIcons = {R.drawable.img_boy_1, R.drawable.img_girl_1, R.drawable.img_boy_2,
			R.drawable.img_girl_2, R.drawable.img_boy_3, R.drawable.img_girl_3, R.drawable.img_boy_4,
			R.drawable.img_girl_4};

	private class RelationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// The count comes from the label array, so each label array must be no longer than its
			// icon array.
			if (formWatchFriend) {
				return getResources().getStringArray(R.array.child_head_image_choose).length;
			} else {
				return getResources().getStringArray(R.array.head_image_choose).length;
			}
		}

		@Override
		public String getItem(int position) {
			if (formWatchFriend) {
				return getResources().getStringArray(R.array.child_head_image_choose)[position];
			} else {
				return getResources().getStringArray(R.array.head_image_choose)[position];
			}
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(HeadImageChooseActivity.this).inflate(R.layout.griditem_relation,
				        null);

				holder = new ViewHolder();
				holder.iconIV = convertView.findViewById(R.id.iv_icon);
				holder.relationTV = convertView.findViewById(R.id.tv_relation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.relationTV.setText(getItem(position));

			if (formWatchFriend) {
				holder.iconIV.setImageResource(childHeadIcons[position]);

				// In the child set, position equals id except that id 0 is drawn at position 8.
				if (current == 0 && position == 8) {// 头像ID为0时，对应位置8
					holder.iconIV.setBorderColor(Color.RED);

				} else {
					holder.iconIV.setBorderColor(current == position ? Color.RED : Color.TRANSPARENT);//当有选中的头像时，设置对应选项的元素红色
				}
			} else {
				holder.iconIV.setImageResource(headIcons[position]);
				// Example: current 3 gives a red border at position 2, and current 0 gives one at
				// position 6.
				if (current == 0 && position == 6) {// 头像ID为0时，默认选中最后一个
					holder.iconIV.setBorderColor(Color.RED);
				}  else {
					holder.iconIV.setBorderColor(current == position + 1 ? Color.RED : Color.TRANSPARENT);//当有选中的头像时，设置对应选项的元素红色
				}
			}
			
			return convertView;
		}

		private class ViewHolder {
			CircleImageView iconIV;
			CheckedTextView relationTV;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (formWatchFriend) {
				// The child set returns the position as the id, except that position 8 returns 0.
				if (position == 8) {
					current = 0;
				} else {
					current = position;
				}
			} else {
				// Example: tapping position 2 returns id 3, and tapping position 6 returns 0.
				if (position == 6) {
					current = 0;
				}  else {
					current = position + 1;
				}
			}

			Intent data = new Intent();
			data.putExtra("back_image", current);// 选中的头像ID
			// The caller must check HEAD_IMAGE_RESULT_CODE rather than RESULT_OK.
			setResult(AddAndSetMemberActivity.HEAD_IMAGE_RESULT_CODE, data);
			finish();
		}

	}

}
