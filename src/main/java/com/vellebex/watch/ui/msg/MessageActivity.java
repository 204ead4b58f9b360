/*
 * Screen that hosts one message list fragment for the current holder, titled with the holder's
 * name or with the app name when there is no holder.
 */
package com.vellebex.watch.ui.msg;

import android.os.Bundle;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;

public class MessageActivity extends BaseActivity {

	private MessageFrag msgFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message, R.string.Message, true);
		if(currentHolder != null){
			setTitle(currentHolder.getHolderName());
		}else{
			setTitleRes(me.jessyan.autosize.R.string.app_name);
		}
		// Looking the fragment up by its tag first means that after a recreation the restored
		// instance is reused instead of a second one being added.
		msgFragment = (MessageFrag) getSupportFragmentManager().findFragmentByTag("msg");
		if(msgFragment == null){
			msgFragment = MessageFrag.newInstance(currentHolder);
			getSupportFragmentManager().beginTransaction().add(R.id.msgContentFrame, msgFragment, "msg").commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		msgFragment.setViewVisibleHint(true);
	}
	
}
