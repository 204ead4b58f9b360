/*
 * Serves one screen that edits a followed watch's entry, edits an existing family member, or adds
 * a new one, picking the mode in onCreate from which serializable extra arrived (the watch-friend
 * extra wins if both are present). onCreate fills the shared state (photoFlag, type, isAdd,
 * isWatchFriendSet) that onClick later reads to validate and build the result. The avatar and
 * relationship pickers are started for result, and onActivityResult writes their choices back into
 * photoFlag and type. On save the edited bean goes back under the same extra key it came in on,
 * and the activity finishes.
 */
package com.vellebex.watch.ui.setting.watch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellebex.utils.EditTextUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderMembersForBaby2;
import com.vellebex.watch.bean.WatchFriendDTO;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NewApi")
public class AddAndSetMemberActivity extends BaseActivity {
	@ViewInject(R.id.set_head_layout_about_member)
	private FrameLayout flSetHead;
	@ViewInject(R.id.set_type_layout_about_member)
	private FrameLayout flType;
	@ViewInject(R.id.type_line)
	private View typeLine;
	@ViewInject(R.id.iv_head_icon_member)
	private ImageView mHeadImage;
	@ViewInject(R.id.tv_type_about_member)
	private TextView mType;
	@ViewInject(R.id.et_nickname_about_member)
	private EditText mNickName;
	@ViewInject(R.id.et_phone_number_about_member)
	private EditText mPhoneNumber;
	@ViewInject(R.id.et_email_about_member)
	private EditText mEmail;
	@ViewInject(R.id.bt_confirm_about_member)
	private Button btConfirm;
	@ViewInject(R.id.emailLayout)
	private LinearLayout emailLayout;
	@ViewInject(R.id.phoneLayout)
	private LinearLayout phoneLayout;


	private HolderMembersForBaby2 mHolderMember;
	private WatchFriendDTO mWatchFriendDTO;
	/**
	 * Index into headIcons, or into childHeadIcons when formWatchFriend is true; it stays 0 for a
	 * new member until an avatar is picked.
	 */
	private int photoFlag;
	/**
	 * Relationship code: 0 and 1 map to memberType labels, and -1 means none chosen yet, which
	 * blocks saving.
	 */
	private int type;
	private boolean isAdd;
	private boolean isWatchFriendSet;

	/**
	 * Selects the child avatar set and is forwarded to the avatar picker.
	 */
	private boolean formWatchFriend = false;

	/**
	 * Labels for type: type 0 shows index 0 on chat-capable devices and index 2 otherwise, and
	 * type 1 shows index 1.
	 */
	private String[] memberType;

	/**
	 * onActivityResult switches on the result codes, so the pickers must reply with
	 * HEAD_IMAGE_RESULT_CODE or TYPE_RESULT_CODE; the request codes are not checked.
	 */
	public static final int HEAD_IMAGE_REQUEST_CODE = 109;
	public static final int HEAD_IMAGE_RESULT_CODE = 110;
	public static final int TYPE_REQUEST_CODE = 111;
	public static final int TYPE_RESULT_CODE = 112;
	public static final String BACK_IMAGE = "back_image";
	public static final String BACK_TYPE = "back_type";
	/**
	 * Seven adult avatars, so photoFlag must stay within 0..6 when formWatchFriend is false.
	 */
	private int[] headIcons = { R.drawable.avatar_1_def,R.drawable.avatar_father, R.drawable.avatar_mom,
			R.drawable.avatar_gradpa, R.drawable.avatar_grandma,
			R.drawable.avatar_uncle, R.drawable.avatar_aunt };

	/**
	 * Eight child avatars, so photoFlag must stay within 0..7 when formWatchFriend is true.
	 */
	public int[] childHeadIcons = { R.drawable.img_boy_1, R.drawable.img_girl_1,
			R.drawable.img_boy_2, R.drawable.img_girl_2,R.drawable.img_boy_3, R.drawable.img_girl_3, R.drawable.img_boy_4, R.drawable.img_girl_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		memberType = new String[3];
		memberType[0] = getResources().getString(R.string.member_type0);
		memberType[1] = getResources().getString(R.string.member_type1);
		memberType[2] = getResources().getString(R.string.member_type2);
		formWatchFriend = it.getBooleanExtra("formWatchFriend", false);
		mHolderMember = (HolderMembersForBaby2) it.getSerializableExtra("holder_family_member");
		mWatchFriendDTO= (WatchFriendDTO) it.getSerializableExtra("holder_friend");

		// The type labels below depend on currentHolder's device type, so without a holder the
		// user is sent to AddCapsuleActivity and onCreate returns before any layout or view is set
		// up.
		if (currentHolder == null){
			startActivity(new Intent(this,AddCapsuleActivity.class));
			finish();
			return;
		}

		if (mWatchFriendDTO != null) { // 编辑关注手表信息
			isWatchFriendSet = true;
			setContentView(R.layout.act_follow_member_modify, R.string.watch_friend_edit,true);
			flType.setVisibility(View.GONE);
			typeLine.setVisibility(View.GONE);
			emailLayout.setVisibility(View.GONE);
			btConfirm.setText(R.string.member_save_update);

			if(formWatchFriend) {
				mHeadImage.setImageResource(childHeadIcons[mWatchFriendDTO.getPhotoFlag()]);
			}else {
				mHeadImage.setImageResource(headIcons[mWatchFriendDTO.getPhotoFlag()]);
			}
			mNickName.setText(mWatchFriendDTO.getNick());
			mNickName.setSelection(mNickName.getText().length());
			mPhoneNumber.setText(mWatchFriendDTO.getMobile());
			// The number is shown read-only; only the nickname and avatar are written back for a
			// watch friend.
			mPhoneNumber.setFocusable(false);
			photoFlag = mWatchFriendDTO.getPhotoFlag();

		} else if (mHolderMember != null) { // 编辑亲情号信息
			isAdd = false;
			isWatchFriendSet = false;
			setContentView(R.layout.act_follow_member_modify,R.string.edit_member,true);
			type = mHolderMember.getType();
			// A type other than 0 or 1 leaves the type label unchanged.
			if (type == 0) {
				if(DeviceAdapter.hasChat(currentHolder.getDevicetype())) {
					mType.setText(memberType[0]);
				}else {
					mType.setText(memberType[2]);
				}
			} else if (type == 1) {
				mType.setText(memberType[1]);
			}
			photoFlag = mHolderMember.getPhotoFlag();
			emailLayout.setVisibility(mHolderMember.getType() == 0 ? View.VISIBLE : View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			mEmail.setText(mHolderMember.getEmail());
			mPhoneNumber.setText(mHolderMember.getMobile());
			// Together with clearing the listener below, this stops an existing member's
			// relationship from being changed.
			flType.setClickable(false);
			mEmail.setFocusable(false);
			// Email stays fixed, and the phone is editable only for type 1 members.
			mPhoneNumber.setFocusable(type == 1);
			btConfirm.setText(R.string.member_save_update);
			mNickName.setText(mHolderMember.getName());
			mNickName.setSelection(mNickName.getText().length());
			if(formWatchFriend) {
				mHeadImage.setImageResource(childHeadIcons[mHolderMember.getPhotoFlag()]);
			}else {
				mHeadImage.setImageResource(headIcons[mHolderMember.getPhotoFlag()]);
			}
			flType.setOnClickListener(null);
		} else { // 添加亲情号信息
			isWatchFriendSet = false;
			// The fresh bean gets photoFlag 0, the field's default, matching the first avatar
			// shown.
			mHolderMember = new HolderMembersForBaby2();
			mHolderMember.setPhotoFlag(photoFlag);
			isAdd = true;
			setContentView(R.layout.act_follow_member_modify,R.string.set_add_number,true);
			btConfirm.setText(R.string.member_confirm_add);
			if(formWatchFriend) {
				mHeadImage.setImageResource(childHeadIcons[photoFlag]);
			}else {
				mHeadImage.setImageResource(headIcons[photoFlag]);
			}
			// Setting -1 makes the confirm check fail until the relationship picker has returned a
			// type.
			type = -1;
			emailLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
		}
		// The watcher is attached after the prefilled setText calls, so loaded nicknames are not
		// cut.
		mNickName.addTextChangedListener(mWatcher);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Input limits are applied again on every resume, including after returning from a picker.
		EditTextUtils.limitInput(mNickName);
		EditTextUtils.limitInput(mPhoneNumber);
	}

	/**
	 * 点击事件处理
	 */
	@Event(value = { R.id.set_head_layout_about_member,
			R.id.set_type_layout_about_member, R.id.bt_confirm_about_member,R.id.act_abs_img_back})
	private void onClick(View v) {
		// Carries the result bean back to the caller on save.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.set_head_layout_about_member: // 点击设置头像
			Intent headIntent = new Intent(AddAndSetMemberActivity.this,
					HeadImageChooseActivity.class);
			// 判断是儿童设置头像 或是亲情号设置头像
			headIntent.putExtra("formWatchFriend", formWatchFriend);
			headIntent.putExtra("HeadImage", photoFlag);
			startActivityForResult(headIntent, HEAD_IMAGE_REQUEST_CODE);
			break;
		case R.id.set_type_layout_about_member: // 点击设置关系
			Intent typeIntent = new Intent(AddAndSetMemberActivity.this,
					EditTypeActivity.class);
			typeIntent.putExtra("type", type);
			startActivityForResult(typeIntent, TYPE_REQUEST_CODE);
			break;
		case R.id.bt_confirm_about_member:// 点击保存
			// Checks run in order: a type is chosen, the nickname is non-empty, a phone is given
			// for type 1, and an email is given for type 0.
			if (type == -1) {
				Toast.makeText(this, getResources().getString(R.string.member_no_choose_type), Toast.LENGTH_SHORT).show();
				return;
			}

			if (mNickName.getText() == null
					|| mNickName.getText().toString().equals("")) {
				Toast.makeText(this,getResources().getString(R.string.member_no_nickname), Toast.LENGTH_SHORT).show();
				return;
			}
			if (type == 1 && StringUtil.isEmpty(mPhoneNumber.getText().toString())){
				Toast.makeText(this,getResources().getString(R.string.member_no_mobile), Toast.LENGTH_SHORT).show();
				return;
			}
			// In watch-friend mode type is never assigned and keeps its default 0, so the
			// isWatchFriendSet test is what skips the email requirement there.
			if (type == 0
					&& (mEmail.getText() == null
					|| mEmail.getText().toString().equals("")) && !isWatchFriendSet) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.add_member_email_hint), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (isWatchFriendSet) { // 关注手表信息编辑
				mWatchFriendDTO.setPhotoFlag(photoFlag);
				mWatchFriendDTO.setNick(mNickName.getText().toString());
				it.putExtra("holder_friend", mWatchFriendDTO);
				AddAndSetMemberActivity.this.setResult(RESULT_OK, it);
			} else { // 其他亲情号信息编辑保存
				// Only new members get their type written; existing members keep the type they
				// arrived with.
				if(isAdd){
					mHolderMember.setType(type);
				}
				mHolderMember.setMobile(mPhoneNumber.getText().toString());
				mHolderMember.setPhotoFlag(photoFlag);
				mHolderMember.setName(mNickName.getText().toString());
				mHolderMember.setEmail(mEmail.getText().toString());
				it.putExtra("holder_family_member", mHolderMember);
				setResult(RESULT_OK, it);
			}
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For both handled codes, data is read without a null check, so the picker must return an
		// intent.
		switch (resultCode) {
		case HEAD_IMAGE_RESULT_CODE:
			// A missing extra falls back to avatar 0.
			int backImage = data.getIntExtra(BACK_IMAGE, 0);
			photoFlag = backImage;
			if(formWatchFriend) {
				mHeadImage.setImageResource(childHeadIcons[backImage]);
			}else {
				mHeadImage.setImageResource(headIcons[backImage]);
			}
			break;
		case TYPE_RESULT_CODE:
			type = data.getIntExtra(BACK_TYPE, 0);
			// Choosing type 0 reveals the email field, which confirm then requires.
			emailLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
			if (type == 0) {
				if(DeviceAdapter.hasChat(currentHolder.getDevicetype())) {
					mType.setText(memberType[0]);
				}else {
					mType.setText(memberType[2]);
				}
			} else if (type == 1) {
				mType.setText(memberType[1]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 监听mNickName的输入长度
	 */
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Reads the field directly rather than s, so it always sees the current full text.
			Editable editable = mNickName.getText();
			int len = editable.length();
			// Past 8 characters, the text is cut only for type 1. For example, 10 characters with
			// the cursor at 10 become 8, and the cursor is clamped to 8. The setText call fires
			// this method again with length 8, which falls through. For other types the text is
			// left alone and the cursor is reset to where it was.
			if (len > 8) {
				int selEndIndex = mNickName.getSelectionEnd();
				String str = editable.toString();
				if (type == 1) {
					String newStr = str.substring(0, 8);
					mNickName.setText(newStr);
				}

				// setText replaces the Editable, so it is fetched again before the selection is
				// set.
				editable = mNickName.getText();
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
