/*
 * Returns a device identifier. Above API level P it reads ANDROID_ID. On older levels it uses
 * TelephonyManager.getDeviceId when PermissionUtil.isGranted reports READ_PHONE_STATE, and falls
 * back to ANDROID_ID when that id is null or the permission is not reported.
 */
package com.vellebex.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getDeviceId(Context context) {

        String deviceId = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            if (PermissionUtil.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
                if (deviceId == null) {
                    deviceId = Settings.System.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            } else {
                deviceId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        // When no id is found, a stack trace with a fixed message is printed and execution
        // continues, so the caller still receives null or an empty string.
        if (deviceId == null || deviceId.equals("")) {
            try {
                Exception exception = new Exception("\u8be5\u8bbe\u5907\u62ff\u4e0d\u5230\u4efb\u4f55\u8bbe\u5907id"
                        + "-===========================--------------------->>>>>>>>\u8bbe\u5907uuid\u4e3a\u7a7a");
                throw exception;
            } catch (Exception mE) {
                mE.printStackTrace();
            }
        }
        return deviceId;
    }


}
