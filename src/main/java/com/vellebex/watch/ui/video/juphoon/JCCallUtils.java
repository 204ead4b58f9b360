/*
 * Keeps the current Juphoon call item in one static field, set only from this package through
 * setActiveCall and read by screens through getActiveCall, and turns a network status code into a
 * hint. Nothing here clears the field; that is left to its callers.
 */
package com.vellebex.watch.ui.video.juphoon;

import android.content.Context;

import com.juphoon.cloud.JCCallItem;
import com.vellebex.watchfamily.R;

/**
 * The call in progress, as JCManager's call-item events leave it, and the hint for a network
 * status.
 */
public class JCCallUtils {

    private static JCCallItem activeCall;

    /**
     * 当前通话，无通话时为null
     */
    public static JCCallItem getActiveCall() {
        return activeCall;
    }

    static void setActiveCall(JCCallItem callItem) {
        activeCall = callItem;
    }

    /**
     * The hint for a bad network status (-1 bad, -2 very bad, -3 disconnected); null for a good one
     * and for -100, which tells of no status.
     */
    public static String genNetStatusHint(Context context, int status) {
        if (status >= 0 || status == -100) {
            return null;
        }
        if (status == -1) {
            return context.getString(R.string.net_status_bad);
        }
        // Every status below -1 other than -2 and -100 gets the disconnected hint, -5 as well as
        // -3.
        return context.getString(status == -2 ? R.string.net_status_very_bad : R.string.net_status_disconnected);
    }
}
