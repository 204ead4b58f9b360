/*
 * Null-tolerant string tests and converters that fall back to a default instead of throwing;
 * Number inputs are converted directly, and anything else goes through its trimmed toString.
 */
package com.vellebex.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and lenient number parsing. The toXxx methods take numbers as well as text (such
 * as ReturnBean.getObject()) and give the default for null or unparsable values.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Not null and not only blanks.
     */
    public static boolean isValid(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * A 15-digit IMEI or a 16-character bind code.
     */
    public static boolean isIMEIOrBindCode(String str) {
        // matches needs the whole string to fit, so 15 digits or 16 letters and digits pass, while
        // 14 or 17 characters fail.
        return str != null && (str.matches("\\d{15}") || str.matches("[0-9A-Za-z]{16}"));
    }

    public static boolean isEmailAddrValid(String str) {
        return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    public static int toInt(Object value, int defValue) {
        // A Number is narrowed, not rounded: toInt(3.9, 0) gives 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text goes to ParseUtils.parseInt with surrounding blanks removed; null is handed on as
        // null.
        return ParseUtils.parseInt(value == null ? null : value.toString().trim(), defValue);
    }

    public static long toLong(Object value, long defValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return defValue;
        }
        try {
            // Trimming lets " 42 " parse to 42; "4.2" or "abc" throw and give defValue.
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static double toDouble(Object value, double defValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return defValue;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e3", giving 1000.0.
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Removes all blanks, tabs and line breaks; null gives "".
     */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    public static String getFormatDate(long time, String pattern) {
        // A new formatter on every call keeps SimpleDateFormat's mutable state out of shared use;
        // the time prints in the default zone, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
