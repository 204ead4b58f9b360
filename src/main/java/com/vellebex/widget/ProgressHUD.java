/*
 * Shows a borderless, centred HUD with a spinner and a message, then swaps it for a success or
 * failure icon and dismisses it after a delay. There is one HUD per activity window, or per class
 * for other contexts. The static entry points find or create it through createHud. The HUD is also
 * the Runnable posted to a shared Handler, so run is the timed dismissal that fires the dismiss
 * listener once. A static flag lets one result call skip the auto-dismiss, and every dismiss
 * resets it.
 */
package com.vellebex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellebex.watchfamily.R;

import java.util.HashMap;

/**
 * Show the dialog with the content...
 * show the dialog with the icon when dismiss the hud
 */
public class ProgressHUD extends Dialog implements Runnable{

	
	private TextView msgTv;
	private ImageView iconImg;
	private ProgressBar progress;
	/**
	 * Holds HUDs for contexts that are not activities, keyed by context class name, so all
	 * instances of one class share a HUD.
	 */
	private static HashMap<String, ProgressHUD> dialogMap;
	private static Handler mHandler ;
	/**
	 * A static value shared by every HUD, in milliseconds; setDismissDelay changes it for all
	 * later result calls.
	 */
	private static int DISMISS_DELAY=2000;
	private OnProgressDismissListener listener;
	/**
	 * A one-shot switch. The autoDismiss overload sets it, and dismiss() sets it back to true.
	 */
	private static boolean isAutoDismiss = true;
	
	public interface OnProgressDismissListener {
		
		public void onProgressDismiss(ProgressHUD progress);
	}

	/**
	 * Called once the result HUD has closed; it is handed to dismissProgress as its listener.
	 */
	public interface AnimalCallback extends OnProgressDismissListener {

		void onAniCallback(ProgressHUD progress);

		@Override
		default void onProgressDismiss(ProgressHUD progress) {
			onAniCallback(progress);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the first show() and turns outside-touch cancelling back on.
		// showProgress therefore applies its flag again after show().
		setCanceledOnTouchOutside(true);
	}
	
	private ProgressHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the layout's own drawing visible around the
		// HUD.
		getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.dialog_hud);
		iconImg = findViewById(R.id.DialogHud_Icon);
		msgTv = findViewById(R.id.DialogHud_Msg);
		progress = findViewById(R.id.DialogHud_Progress);
	}
	
	private static synchronized HashMap<String, ProgressHUD> getDialogMap() {
		if (dialogMap == null){ 
			dialogMap = new HashMap<String, ProgressHUD>();
		}
		
		return dialogMap;
	}
	
	/**
	 * Created lazily, so it binds to the looper of the first thread that needs it.
	 */
	private static synchronized Handler getHandler() {
		if (mHandler == null){ 
			mHandler = new Handler();
		}
		
		return mHandler;
	}
	/**
	 * Get the ProgressHUD with activity  ...
	 */
	public static ProgressHUD createHud(Context context) {
		
		if(context == null){ return null;}
		
		if(context instanceof Activity){
			Activity activity = (Activity) context;
			// An activity hosted inside a parent uses the parent's window, so both share one HUD.
			if(activity.getParent() != null){
				context = activity.getParent();
			}
			
			Window window = ((Activity)context).getWindow();
			if(window != null){
				Object tagObj = window.getDecorView().getTag();
				// The HUD is cached in the decor view's tag, so repeated calls on the same
				// activity return the same instance.
				if(tagObj != null && tagObj instanceof ProgressHUD){
					return (ProgressHUD) tagObj;
				}else{
					ProgressHUD dialog = new ProgressHUD(context);
					window.getDecorView().setTag(dialog);
			 		return dialog;
				}
				
			}
			
			// An activity with no window gets no HUD, and callers then do nothing.
			return null;
			
		}else{
			ProgressHUD progressHud = getDialogMap().get(context.getClass().getName());
			if(progressHud == null){
				progressHud = new ProgressHUD(context);
				// This window type lets the HUD show over a non-activity context. The
				// SYSTEM_ALERT_WINDOW permission noted here is required for that.
				progressHud.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  //android.permission.SYSTEM_ALERT_WINDOW
				getDialogMap().put(context.getClass().getName(), progressHud);
			}

			return progressHud;
		}
	}
	
	@Override
	public void run() {
		
		// Runs when the timed dismissal fires. The listener is cleared after its single call, so a
		// later dismissal does not notify again.
		iconImg.clearAnimation();
		
		if(listener != null){
			listener.onProgressDismiss(ProgressHUD.this);
			listener = null;
		}
		getHandler().removeCallbacks(this);
		if (isShowing()) {
			dismiss();
		}
	}

	public static void showProgress(Context context, int resId) {

		if(context == null){ return;}
		
		showProgress(context, context.getString(resId));
	}
	/**
	 * 设置自动取消时延时
	 * @param dismissDelay
	 */
	public static void setDismissDelay(int dismissDelay) {
		DISMISS_DELAY = dismissDelay;
	}

	public static void showProgress(Context context, String msg) {
		
		showProgress(context, msg, true);
	}
	
	public static void showProgress(Context context, int resId, boolean cancelable) {
		
		if(context == null){ return;}
		
		showProgress(context, context.getString(resId), cancelable);
	}
	
	public static void showProgress(Context context, String msg, boolean cancelable) {
		
		ProgressHUD progressHud = createHud(context);
		if(progressHud != null){
			progressHud.setCancelable(cancelable);
			progressHud.setCanceledOnTouchOutside(cancelable);
			// A pending auto-dismiss from an earlier result is cancelled, so it cannot close this
			// new progress HUD.
			getHandler().removeCallbacks(progressHud);
			
			if (progressHud.isShowing()) {
				progressHud.dismiss();
			}

			//如果activity正在结束，直接返回
			if(context instanceof Activity && ((Activity) context).isFinishing()){
				return;
			}
			
			progressHud.msgTv.setText(msg);
			progressHud.progress.setVisibility(View.VISIBLE);
			progressHud.iconImg.setVisibility(View.GONE);
			progressHud.show();
			progressHud.setCancelable(cancelable);
			progressHud.setCanceledOnTouchOutside(cancelable);
		}
	}
	
	
	public static void dismissProgress(Context context , boolean complete, int resId) {
		
		dismissProgress(context, complete, context.getString(resId));
	}
	public static void dismissProgress(Context context , boolean complete, int resId,boolean autoDismiss) {
		isAutoDismiss = autoDismiss;
		dismissProgress(context, complete, context.getString(resId));
	}
	
	public static void dismissProgress(Context context , boolean complete, int resId, OnProgressDismissListener listener) {
		
		dismissProgress(context, complete, context.getString(resId), listener);
	}
	
	
	public static void dismissProgress(Context context) {
		
		ProgressHUD progressHud = createHud(context);
		if(progressHud != null){
			getHandler().removeCallbacks(progressHud);
			if (progressHud.isShowing()) {
				progressHud.dismiss();
			}
		}
	}
	
	public static void dismissProgress(Context context , boolean complete, String msg) {

		dismissProgress(context, complete, msg, null);
	}
	
	public static void dismissProgress(Context context , boolean complete, String msg, OnProgressDismissListener listener) {
		// The flag is read before dismiss() below resets it to true; reading it later would always
		// give true.
		boolean autoDismiss = isAutoDismiss;
		
		ProgressHUD progressHud = createHud(context);
		if(progressHud != null){
			getHandler().removeCallbacks(progressHud);
			if (progressHud.isShowing()) {
				progressHud.dismiss();
			}
		
			//如果activity正在结束，直接返回
			if(context instanceof Activity && ((Activity) context).isFinishing()){
				return;
			}

			progressHud.msgTv.setText(msg);
			progressHud.progress.setVisibility(View.GONE);
			progressHud.iconImg.setVisibility(View.VISIBLE);
			progressHud.iconImg.setImageResource(complete ? R.drawable.icon_success : R.drawable.icon_failure);
			progressHud.listener = listener;
			progressHud.show();
			
			// The HUD itself is the posted Runnable, so run() dismisses it after DISMISS_DELAY,
			// which is 2000 ms unless changed.
			if(autoDismiss) getHandler().postDelayed(progressHud, DISMISS_DELAY);
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Every dismissal, whether manual, timed or by cancel, restores auto-dismiss for the next
		// result.
		isAutoDismiss = true;
	}

	public static boolean isShowing(Context context) {
		// Asking creates and caches a HUD if none exists yet for this context.
		ProgressHUD progressHud = createHud(context);
		if(progressHud != null){
			return progressHud.isShowing();
		}
		
		return false;
	}

	public static void setCanceledOnTouchOutside(Context context, boolean flag) {
		ProgressHUD progressHud = createHud(context);
		if (progressHud != null) {
			progressHud.setCanceledOnTouchOutside(flag);
		}
	}
}
