package com.vellebex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.text.format.DateUtils;

import com.vellebex.watch.base.App;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Small helpers shared by the screens: SMS to the watch, account ids, dates, version and packages.
 */
public class CommonUtils {

    /**
     * Opens the system SMS app with the number and text filled in, for the user to send. Returns
     * whether the SMS app was started.
     */
    public static boolean sendSmsBySystemApp(Context context, String phone, String msg, String channelSms, String desc) {
        LogUtil.d("sms " + desc);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", msg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no SMS app", e);
            return false;
        }
    }

    public static boolean sendSmsBySystemApp(String phone, String msg, String channelSms, String desc) {
        return sendSmsBySystemApp(App.getInstance(), phone, msg, channelSms, desc);
    }

    public static void sendPositionSms(String phone, String msg, String channelSms, String desc) {
        sendSmsBySystemApp(phone, msg, channelSms, desc);
    }

    /**
     * A random six-digit code.
     */
    public static String getRandomCode() {
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    public static boolean isEmail(String str) {
        return StringUtil.isEmailAddrValid(str);
    }

    /**
     * Account ids are sent with '$' in place of '@'.
     */
    public static String respaceAtoJ(String account) {
        return account == null ? null : account.replace('@', '$');
    }

    /**
     * The reverse of respaceAtoJ, for display.
     */
    public static String respaceJtoA(String account) {
        return account == null ? null : account.replace('$', '@');
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dpToPxInt(context, dp);
    }

    public static String time2Date(long time, String pattern) {
        return StringUtil.getFormatDate(time, pattern);
    }

    /**
     * The time of day for today, otherwise the date and time, in the device's format.
     */
    public static String formatDate(Context context, long time) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(time)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * Days from the "yyyy-MM-dd" date to today: 0 today, 1 yesterday; -1 when it can't be parsed.
     */
    public static long getOffsetDate(String date) {
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; -1 when it can't be parsed.
     */
    public static long formatDateToTime(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * The app's files folder, on external storage when there is one, ending with "/".
     */
    public static String getDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getVersion(Context context) {
        return getVersionCode(context);
    }

    /**
     * Compares versions part by part as numbers, so for example "1.10.0" is above "1.5.1".
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseVersionPart(pa[i]) : 0;
            int y = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String s) {
        int n = 0;
        for (char c : s.toCharArray()) {
            if (c < '0' || c > '9') {
                break;
            }
            n = n * 10 + (c - '0');
        }
        return n;
    }

    /**
     * Whether the package is installed.
     */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the ringer is silent or on vibrate.
     */
    public static boolean isPhoneMute(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
