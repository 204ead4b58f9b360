/*
 * Sets an activity's status bar colour through its window flags; setTranslucentStatusBar reuses
 * setBaseActivityStatusBarColor to make the bar transparent, then changes the decor view's layout
 * flags.
 */
package com.vellebex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour for one activity.
 */
public class StatusBarColorUtils {

    public static void setBaseActivityStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent status flag overrides the bar colour, so it is cleared and background
        // drawing is turned on before setStatusBarColor can take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * With translucent set, the content is laid out under a transparent status bar; otherwise
     * it starts below the bar again.
     */
    public static void setTranslucentStatusBar(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (translucent) {
            setBaseActivityStatusBarColor(activity, Color.TRANSPARENT);
            // OR keeps the other system UI flags; the else branch masks out only these two and
            // leaves the colour as it was set.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
        }
    }
}
