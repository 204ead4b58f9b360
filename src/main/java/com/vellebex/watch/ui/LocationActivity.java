/*
 * Shows device positions on a map fragment and keeps them current from local broadcasts. onCreate
 * builds a full-screen container with id map_content, puts the MapFragment into it and registers
 * two receivers. Each receiver only posts a message to mHandler, which reloads data from DBHelper
 * and pushes it into the fragment. A new intent re-reads its extras and refreshes the existing
 * fragment instead of adding another. The fragment is told when the screen becomes visible or
 * hidden, and the receivers and pending messages are dropped on destroy.
 */
package com.vellebex.watch.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watch.ui.map.MapFragment;
import com.vellebex.watchfamily.R;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity{

	private MapFragment mapFrag;
	
	/**
	 * Message codes handled by mHandler: MSG_REFRESH_LOC reloads the current holder's last
	 * position, and MSG_REFRESH_PAGER reloads the holder's details.
	 */
	public static final int MSG_REFRESH_LOC = 0;
	public static final int MSG_REFRESH_PAGER = 1;
	
	/**
	 * Read from the Hawk key show_all_devices on every initView call; it only matters once the
	 * fragment already exists.
	 */
	private boolean isShowAll = false;
	
	
	
	public Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_LOC) {
				refreshPosition();
				return true;
			}else if (msg.what == MSG_REFRESH_PAGER) {
				refreshHolderInfo();
				return true;
			}
			// Returning false for any other code leaves that message to the Handler's own
			// handling.
			return false;
		}
	});
	
	private BroadcastReceiver mLocReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	//接收到位置信息改变广播，刷新地图上的位置
        	mHandler.sendEmptyMessage(MSG_REFRESH_LOC);
        }
    };
    
    private BroadcastReceiver mHolderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	//接收到设备信息改变广播，刷新设备信息
        	mHandler.sendEmptyMessage(MSG_REFRESH_PAGER);
        }
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		// This id is what the fragment transaction in initView uses as its container.
		rl.setId(R.id.map_content);
		rl.setLayoutParams(params);
		rl.setBackgroundColor(getResources().getColor(R.color.black));
		setContentView(rl,R.string.location,true);
		initView();
		registerDataChangeReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Log.d("2holder2","接到新对话");
		initView();
	}

	private void initView(){
		isShowAll = Hawk.get("show_all_devices", false);
		currentHolder = (HolderInfo) getIntent().getSerializableExtra("current_holder");
		currentAccount = (User) getIntent().getSerializableExtra("current_user");
		
		// The fragment is created once, with the intent's holder and user. Later calls, which come
		// from onNewIntent, only refresh it.
		if (mapFrag == null) {
			mapFrag = MapFragment.newInstance(currentHolder, currentAccount, false, Constants.Extras.MAP_TYPE_LOCATION);
			getSupportFragmentManager().beginTransaction().add(R.id.map_content, mapFrag).commit();
		}else {
			// In show-all mode each stored holder contributes its last saved position, and holders
			// with none are skipped. The resulting list is handed to the fragment.
			if (isShowAll) {
				List<HolderInfo> holders = DBHelper.getHolders();
				List<HolderPosition> holderPositions = new ArrayList<HolderPosition>();
				for (HolderInfo holder : holders) {
					HolderPosition hp = DBHelper.getLastPosition(holder.getHolderId());
					if (hp != null) {
						holderPositions.add(hp);
					}
				}
				mapFrag.refreshPositions(holderPositions);
			}else {
				mapFrag.refreshHolderInfo(currentHolder);	
			}
		}
	}
	
	private void registerDataChangeReceiver(){
		// Unregistering first keeps a receiver from being registered twice if this method runs
		// again.
		unregisterReceiver();
	    LocalBroadcastManager.getInstance(this).registerReceiver(mLocReceiver, new IntentFilter("com.vellebex.watchfamily.intent.action.LOCATION_CHANGE"));
	    LocalBroadcastManager.getInstance(this).registerReceiver(mHolderReceiver, new IntentFilter("com.vellebex.watchfamily.intent.action.HOLDER_INFO_CHANGE"));
	}
	
	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHolderReceiver);
	}
	
	private void refreshPosition(){
		if (currentHolder == null) {
			return;
		}
		
		if (mapFrag != null) {
			HolderPosition hp = DBHelper.getLastPosition(currentHolder.getHolderId());
			if (hp != null) {
				mapFrag.refreshPosition(hp);
			}
		}
	}
	
	private void refreshHolderInfo(){
		if (currentHolder == null) {
			return;
		}
		
		if (mapFrag != null) {
			// Replaces the holder with the one DBHelper reports as current, which can differ from
			// the holder passed in the intent.
			currentHolder = DBHelper.getCurrentHolder();
			mapFrag.refreshHolderInfo(currentHolder);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Relies on initView having created mapFrag during onCreate.
		mapFrag.setViewVisibleHint(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapFrag.setViewVisibleHint(false);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		// Drops refresh messages that are still queued so that none of them reach the fragment
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
}
