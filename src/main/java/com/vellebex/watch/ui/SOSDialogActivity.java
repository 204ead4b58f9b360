/*
 * Shows an SOS alert as a dialog-style activity and lets the user open its location on a map or
 * dismiss it. The PushMessage in the message_data extra fills the name, time and address fields,
 * and a new intent refills them for the newer alert. Pressing Look marks the message read in
 * DBHelper by its date and holder id. onGetAddress stores an address resolved later into both the
 * message and the database.
 */
package com.vellebex.watch.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.map.MapInterface;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SOSDialogActivity extends Activity  implements MapInterface.AddressCallback{

	@ViewInject(R.id.tv_message)
	private TextView tvMessage;
	
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	
	@ViewInject(R.id.tv_adress)
	private TextView tvAdress;
	private Bundle bundle;
	private String date,lat,lon;
	private long holderId;
	
	private PushMessage pushMessage = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_baidu_sos_dialog);
		// Binds the @ViewInject fields and the @Event click handler to the inflated layout, so it
		// must follow setContentView.
		x.view().inject(this);
		// Touches outside the dialog do not close it; only the buttons do.
		setFinishOnTouchOutside(false);
		setContent(getIntent());
	}
	
	private void setContent(Intent intent){
		Bundle bundle = intent.getExtras();
		this.bundle = bundle;
		if (bundle != null) {
			pushMessage = (PushMessage) bundle.getSerializable("message_data");
			String message = pushMessage.getName();
			String tip = String.format(getString(R.string.act_sos_meeage), message);
			date = pushMessage.getDate();
			holderId = pushMessage.getHolderId();
			lat = pushMessage.getLatitude();
			lon = pushMessage.getLongitude();
			
			String address = pushMessage.getAddress();
			tvMessage.setText(tip);
			tvTime.setText(date);
			
			// A missing address, or the literal text null, shows the placeholder string instead.
			if (StringUtil.isEmpty(address) || "null".equalsIgnoreCase(address)) {
				tvAdress.setText(R.string.message_jiexi_adress);
			} else {
				tvAdress.setText(address);
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setContent(intent);
	}
	
	@Event(value = {R.id.btn_close,R.id.btn_look})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
			
		case R.id.btn_look:
			// Coordinates become integer microdegrees, so "22.5" gives 22500000. An empty value
			// counts as 0, and if either coordinate is 0 the coordinate toast is shown instead of
			// the map.
			int lonInt = (int) (Double.parseDouble(StringUtil.isEmpty(lon) ? "0" : lon) * 1E6);
			int latInt = (int) (Double.parseDouble(StringUtil.isEmpty(lat) ? "0" : lat) * 1E6);
			
			if (lonInt != 0 && latInt != 0) {
				Intent intent = new Intent(SOSDialogActivity.this,PushMsgDetailMapActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				ToastUtil.show(this, getString(R.string.coordinate_info));
			}
			
			DBHelper.makePushMessageAsRead(date, holderId);
			finish();
			break;
		}
	}

	@Override
	public void onGetAddress(double lat, double lng, boolean success, String address) {
		// Ignores results that arrive while the activity is closing.
		if (isFinishing()) {
			return;
		}
		
		if (success) {
			pushMessage.setAddress(address);
			DBHelper.savePushMessage(pushMessage);
			tvAdress.setText(address);
		}else {
			tvAdress.setText(R.string.adress_loading);
		}
	}

	@Override
	public void onGetAddressStart(double lat, double lng) {
		
	}
}
