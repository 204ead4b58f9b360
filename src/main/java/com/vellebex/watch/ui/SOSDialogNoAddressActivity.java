/*
 * Shows an SOS alert that has no address, naming the device holder found by the holderId extra,
 * and offers to close or to jump to the main tab screen for that holder.
 */
package com.vellebex.watch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class SOSDialogNoAddressActivity extends Activity  {

	private long holderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_android_device_sos_dialog);
		x.view().inject(this);
		setFinishOnTouchOutside(false);
		// A missing extra gives 0. If no holder matches, the message text keeps its layout
		// default.
		holderId = getIntent().getLongExtra("holderId", 0L);
		HolderInfo holderInfo = DBHelper.getHolderById(holderId);
		
		if (holderInfo != null) {
			String message = holderInfo.getHolderName();
			String tip = String.format(getString(R.string.sosDialogMessage), message);
			((TextView) findViewById(R.id.tv_message)).setText(tip);
		}
	}
	
	@Event(value = {R.id.btn_close,R.id.btn_look})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
			
		case R.id.btn_look:
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("holderId", holderId);
			// MainTabActivity receives the holder id and the chat-message push type as extras.
			// Single-top lets an instance already on top receive them through its new intent.
			intent.putExtra("push_message_type", PushMessageType.TYPE_CHAT_MSG);
			startActivity(intent);
			finish();
			break;
		}
	}
}
