/*
 * Lets the user pick whether a member is family or a contact, with the current type shown as
 * checked. The pick goes back to AddAndSetMemberActivity on the first tap.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Chooses the member type: 0 family, 1 contact, returned as "back_type". The family label follows
 * AddAndSetMemberActivity: member_type0 for devices with chat, member_type2 otherwise.
 */
public class EditTypeActivity extends BaseActivity {

    @ViewInject(R.id.edit_type_family)
    private RadioButton rbFamily;
    @ViewInject(R.id.edit_type_contact)
    private RadioButton rbContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_type, R.string.member_choose_type, true);
        // Without a current holder, the family button falls back to member_type2.
        boolean hasChat = currentHolder != null && DeviceAdapter.hasChat(currentHolder.getDevicetype());
        rbFamily.setText(hasChat ? R.string.member_type0 : R.string.member_type2);
        // -1 when the extra is absent, which leaves both buttons unchecked.
        int type = getIntent().getIntExtra("type", -1);
        rbFamily.setChecked(type == 0);
        rbContact.setChecked(type == 1);
    }

    @Event(value = {R.id.edit_type_family, R.id.edit_type_contact})
    private void onClick(View v) {
        Intent data = new Intent();
        // Any id other than the family button yields 1.
        data.putExtra(AddAndSetMemberActivity.BACK_TYPE, v.getId() == R.id.edit_type_family ? 0 : 1);
        // The result goes back under AddAndSetMemberActivity.TYPE_RESULT_CODE rather than
        // RESULT_OK.
        setResult(AddAndSetMemberActivity.TYPE_RESULT_CODE, data);
        finish();
    }
}
