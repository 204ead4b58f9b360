/*
 * Reuses CustomAlertDialog with the message placed in the title slot and a custom confirm label.
 * The right button becomes a call to onConfirm, which subclasses override.
 */
package com.vellebex.widget;

import android.content.Context;

/**
 * Asks to confirm an action: a message, a cancel button and a confirm button that runs
 * onConfirm().
 */
public class ConfirmDialog extends CustomAlertDialog {

    public ConfirmDialog(Context context, int msgRes, int confirmTextRes) {
        super(context);
        setCusTitle(msgRes).setRightBtnText(confirmTextRes);
    }

    /**
     * Runs after the confirm button has closed the dialog.
     */
    public void onConfirm() {
    }

    @Override
    public void onRightBtnClick() {
        onConfirm();
    }
}
