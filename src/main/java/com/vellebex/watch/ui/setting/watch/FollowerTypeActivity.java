/*
 * Lets the user choose whether the new member is family (type 0) or a contact (type 1). It then
 * opens AddAndSetMember4AndroidDeviceActivity with a fresh member bean and the current holder. A
 * successful result is passed back unchanged to this screen's caller, and this screen closes. With
 * no holder it opens AddCapsuleActivity instead.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderMembersForBaby2;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;

public class FollowerTypeActivity extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.act_follow_member_type, R.string.member_choose_type, true);

		if(currentHolder == null){
			startActivity(new Intent(this, AddCapsuleActivity.class));
			finish();
		}
    }

	// 点击人员类型进入添加页面
	@Event(value = { R.id.btAddFamily, R.id.btAddContact})
	private void onClick(View v) {
		// Every new member starts with photo flag 0.
		HolderMembersForBaby2 mem = new HolderMembersForBaby2();
		mem.setPhotoFlag(0);
		Intent intent = new Intent(this, AddAndSetMember4AndroidDeviceActivity.class);
		intent.putExtra("holder_family_member", mem);
		intent.putExtra("current_holder", currentHolder);
		if (v.getId() == R.id.btAddFamily) {
			mem.setType(0);
			// type: 0家人 1联系人
			startActivityForResult(intent, 100);
		} else if (v.getId() == R.id.btAddContact) {
			mem.setType(1);
			// Codes 100 and 101 only tag the kind; onActivityResult treats both the same.
			startActivityForResult(intent, 101);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// It forwards the child's intent, which carries the filled-in member, to whoever
			// started this screen.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
