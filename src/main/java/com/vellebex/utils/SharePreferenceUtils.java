/*
 * Stores a single first-use flag in the app's default shared preferences; isFirstUse reads it and
 * setFirstUse writes it.
 */
package com.vellebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceUtils {
    private static final String FIRST_USE = "is_first_use";

    public static boolean isFirstUse(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is true, so the app counts as on first use until setFirstUse stores a value.
        boolean isFirstUse = sharedPreferences.getBoolean(FIRST_USE, true);
        return isFirstUse;
    }

    public static void setFirstUse(Context context,boolean isFirstUse){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(FIRST_USE,isFirstUse);
        // apply updates the in-memory value at once and writes to disk in the background.
        edit.apply();
    }

}
