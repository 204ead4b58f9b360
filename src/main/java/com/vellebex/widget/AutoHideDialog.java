/*
 * Closes itself three seconds after each show, by posting a dismiss on the dialog window's decor
 * view.
 */
package com.vellebex.widget;

import android.content.Context;

/**
 * A {@link CustomAlertDialog} that closes itself a few seconds after it is shown.
 */
public class AutoHideDialog extends CustomAlertDialog {
    private static final int HIDE_DELAY = 3000;
    private final Runnable hideTask = this::dismiss;

    public AutoHideDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Removing the pending dismiss first means a second show restarts the full 3 s instead of
        // closing early.
        getWindow().getDecorView().removeCallbacks(hideTask);
        getWindow().getDecorView().postDelayed(hideTask, HIDE_DELAY);
    }
}
