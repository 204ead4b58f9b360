/*
 * Keeps one shared broadcast receiver that, once registered, watches phone-state and shutdown
 * broadcasts and reports a ringing call or a device shutdown to a single PhoneStateListener.
 * Registration goes through the static methods. Registering always unregisters first, so repeated
 * calls never register the instance twice.
 */
package com.vellebex.watch.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/***
 电话事件监听
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    private static PhoneStateReceiver receiver;
    private PhoneStateListener phoneStateListener;


    private static PhoneStateReceiver getReceiver() {
        if (receiver == null) {
            synchronized (PhoneStateReceiver.class) {
                if (receiver == null) {
                    receiver = new PhoneStateReceiver();
                }
            }
        }
        return receiver;
    }

    /***
     * 注册广播
     *
     * @param context
     * @param phoneStateListener
     */
    public static void registerPhoneStateReceiver(Context context, PhoneStateListener phoneStateListener) {
        // On the first call the receiver is not yet registered, so this unregister throws and the
        // exception is swallowed.
        unRegisterPhoneStateReceiver(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        filter.addAction(Intent.ACTION_SHUTDOWN);
        context.registerReceiver(getReceiver(), filter);
        // The listener is replaced on each register and is not cleared by unregistering.
        getReceiver().setPhoneStateListener(phoneStateListener);
    }


    /***
     * 注销广播
     *
     * @param context
     */
    public static void unRegisterPhoneStateReceiver(Context context) {
        try {
            context.unregisterReceiver(getReceiver());
        } catch (Exception e) {
        }
    }

    public void setPhoneStateListener(PhoneStateListener phoneStateListener) {
        this.phoneStateListener = phoneStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(action)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The call state is read from TelephonyManager rather than from the intent. Only
            // ringing is reported; offhook and idle changes are ignored.
            if (tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                if (phoneStateListener != null)
                    phoneStateListener.onCallStateRinging();
            }
        } else if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(action)) {
            if (phoneStateListener != null)
                phoneStateListener.onShutdown();
        }
    }

    public interface PhoneStateListener {
        /**
         * 响铃中
         */
        void onCallStateRinging();

        void onShutdown();

    }
}
