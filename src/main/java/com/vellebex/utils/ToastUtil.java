/*
 * Static helpers that build and show a toast at once; the resource overloads meet in the
 * three-argument form, whose duration is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.vellebex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts by text or string resource.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
