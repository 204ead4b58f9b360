/*
 * Adds nothing to MessageDialog; its three arguments pass straight to MessageDialog's constructor.
 */
package com.vellebex.widget;

import android.content.Context;
import android.view.View;

/**
 * A dialog showing the given content view, as {@link MessageDialog} does.
 */
public class LocationFrequenyDialog extends MessageDialog {

    public LocationFrequenyDialog(Context context, int theme, View view) {
        super(context, theme, view);
    }
}
