/*
 * Treats a call as a double click when it comes within a given number of milliseconds of the
 * previous call.
 */
package com.vellebex.utils;

public class NoDoubleClickUtils {
    private static long lastClickTime;

    public static void initLastClickTime(){
        lastClickTime = 0;
    }
    public static synchronized boolean isDoubleClick(int time) {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        if (currentTime - lastClickTime > time) {
            isClick2 = false;
        } else {
            isClick2 = true;
        }
        // Updated on every call, so repeated fast calls keep returning true.
        lastClickTime = currentTime;
        return isClick2;
    }
}
