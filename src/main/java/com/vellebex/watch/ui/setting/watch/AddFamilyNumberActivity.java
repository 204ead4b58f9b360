/*
 * Adds an SOS/family number for the current holder, or edits one when the launching extras carry a
 * phonenumber, which is kept as the key of the entry being changed. The right title button opens a
 * phone-contact picker, and onActivityResult copies the chosen name and number into the fields.
 * btn_ok validates both fields and sends an edit or add request through SWHttpApi with this
 * activity as callback. onApiResult then finishes with RESULT_OK on code "1" or shows an error.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddFamilyNumberActivity extends BaseActivity implements BaseApi.Callback{ 

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	/**
	 * Null or empty means add mode; any other value switches btn_ok to the edit request.
	 */
	private String oldMobile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The right title button is routed into onClick, where it is handled as act_abs_btn_right.
		setContentViewWithRightText(R.layout.act_add_emergency_contact, 
				R.string.set_add_number,R.string.set_sos_by_phone,v -> {onClick(v); },
				true);
		Bundle b = getIntent().getExtras();
		if(b != null){
			oldMobile = b.getString("phonenumber");
			et_name.setText(b.getString("name"));
			et_phone.setText(b.getString("phonenumber"));
		}
	}

	public static final int PhoneRequestCode = 1;

	@Event(value = { R.id.btn_ok})
	private void onClick(View v) {
		// The intent is used only by the contact-picker case.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		switch (v.getId()) {
		case R.id.act_abs_btn_right:

			// Restricting the type to phone items makes the returned URI point at a single phone
			// data row.
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			try{
				startActivityForResult(intent, PhoneRequestCode);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.btn_ok:
			if(oldMobile != null && !oldMobile.equals("")){
				if(et_name.getText().toString().equals("")){
					ToastUtil.show(this, R.string.add_sos_input_name);
					return;
				}
				if(et_phone.getText().toString().equals("")){
					ToastUtil.show(this, R.string.add_sos_input_number);
					return;
				}
				// Without a current holder, no request is sent and no progress is shown.
				HolderInfo holderInfo = DBHelper.getCurrentHolder();
				if(null != holderInfo){
					ProgressHUD.showProgress(this, getString(R.string.security_update_editor)+ "...");
					// The edit sends the trimmed name, oldMobile as the key and the new number as
					// typed.
					SWHttpApi.editorSOSAdmin(this,holderInfo.getHolderId()+"",et_name.getText().toString().trim(),oldMobile,et_phone.getText().toString());
				}
			}else{
				if(et_name.getText().toString().equals("")){
					ToastUtil.show(this, R.string.add_sos_input_name);
					return;
				}
				if(et_phone.getText().toString().equals("")){
					ToastUtil.show(this, R.string.add_sos_input_number);
					return;
				}
				HolderInfo holderInfo = DBHelper.getCurrentHolder();
				if(null != holderInfo){
					ProgressHUD.showProgress(this, R.string.loading);
					// The add request sends the number after replaceStringByIndex but does not
					// trim the name.
					SWHttpApi.addSOSNumber(this,holderInfo.getHolderId()+"",et_name.getText().toString(),replaceStringByIndex(et_phone.getText().toString()));
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == PhoneRequestCode) {
			if (data == null) {
				return;
			}
			String phoneNumber = null;
			String contactName=null;
			Uri contactData = data.getData();
			Cursor cursorContacts = null;
			String contactId = null;
			try {
				cursorContacts = getContentResolver().query(contactData, null, null, null, null);
				if (cursorContacts.moveToFirst()) {

					contactName = cursorContacts.getString(cursorContacts.
							getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					// The row's _id is the phone data row id, so the next query reads the same row
					// back by Phone._ID to get its NUMBER.
					contactId = cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.Contacts._ID));

				}
			} finally {
				if (cursorContacts != null) {
					cursorContacts.close();
				}
			}
			if (contactId == null) {
				return;
			}
			Cursor phone = null;
			try {
				phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{contactId}, null);
				if (phone.moveToNext()) {
					phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
			} finally {
				if (phone != null) {
					phone.close();
				}
			}
			if (phoneNumber != null) {
				// Dashes and spaces are stripped, so "555-01 23" becomes "5550123".
				phoneNumber = phoneNumber.replace("-", "");
				phoneNumber = phoneNumber.replace(" ", "");
				et_phone.setText(phoneNumber);
			}
			if(contactName !=null){
				et_name.setText(contactName);
			}
		}
	}

	/**
	 * 保留首字符，其余非数字字符替换为p
	 */
	private String replaceStringByIndex(String s){
		// Null becomes an empty string. Otherwise the first character is kept as is, so a leading
		// "+" survives, and each later character that CommonUtils.isNumeric rejects becomes "p".
		if(s == null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int pLength = s.length();
		for(int j = 0; j<pLength; j++){
			if(j == 0){
				sb.append(s.substring(j, j+1));
			}else{
				String subS = s.substring(j, j+1);
				if(!CommonUtils.isNumeric(subS)){
					sb.append("p");
				}else{
					sb.append(subS);
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void onApiResult(boolean success, String requestId, ApiEnum tag,
							ReturnBean<?> data, Object other) {
		// A null response is shown as a generic request failure.
		if(data != null){
			// The edit result checks only code "1". The add result also has a fixed message for
			// code 40004 and otherwise shows the server message.
			if(tag == ApiEnum.EDITOR_SOS_ADMIN){
				if("1".equals(data.getCode())){
					// The launching intent is returned as the result, with no new data added.
					AddFamilyNumberActivity.this.setResult(RESULT_OK, getIntent());
					AddFamilyNumberActivity.this.finish();
				}else{
					ProgressHUD.dismissProgress(this, false, R.string.message_operation_failed);
				}
			}else{
				if("1".equals(data.getCode())){
					AddFamilyNumberActivity.this.setResult(RESULT_OK, getIntent());
					AddFamilyNumberActivity.this.finish();
				}else if("40004".equals(data.getCode())){
					ProgressHUD.dismissProgress(this, false, "您的设备属于定制版，只能添加移动号码作为亲情号");
				}else{
					ProgressHUD.dismissProgress(this, false, data.getMessage());
				}
			}
		}else{
			ProgressHUD.dismissProgress(this, false, R.string.request_failure);
		}
	}
}
