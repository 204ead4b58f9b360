/*
 * Holds a switch for each bar of an activity's window and applies one colour to the enabled bars
 * only when setTintColor runs, so the switches must be set before that call.
 */
package com.vellebex.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status and navigation bars of an activity with one colour; each bar only once its
 * tint is enabled.
 */
public class SystemBarTintManager {

    private final Window mWindow;
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.mWindow = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
    }

    public void setTintColor(int color) {
        // Needed for setStatusBarColor and setNavigationBarColor to be drawn; it is added even
        // when no bar is enabled.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mStatusBarTintEnabled) {
            // The translucent flag would override the colour, so it is cleared first.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.setStatusBarColor(color);
        }
        if (mNavBarTintEnabled) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            mWindow.setNavigationBarColor(color);
        }
    }
}
