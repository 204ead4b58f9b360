package com.vellebex.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * A control flow-reducing toolkit for the parsing of values
 * </p>
 * <p>
 * <b>Attention：</b> This utility acts as a shortcut to <em>parse</em> values from a
 * wide variety of different data types by reusing built-in methods for
 * parsing. In case of failure to parse a value, return default values as
 * following:
 * </p>
 * <ul>
 * <li><code>parseInt</code>&nbsp;&nbsp; &rarr; &nbsp;&nbsp;<em>-1</em></li>
 * <li><code>parseLong</code>&nbsp;&nbsp;&rarr; &nbsp;&nbsp;<em>-1</em></li>
 * <li><code>parseDouble</code>&rarr; &nbsp;&nbsp;<em>-1.0</em></li>
 * <li><code>parseString</code>&rarr; &nbsp;&nbsp;<em>null</em></li>
 * <li><code>parseURL</code>&nbsp;&nbsp; &rarr; &nbsp;&nbsp;<em>null</em>
 * </ul>
 * <p>
 * <em>e.g.:</em> A invocation of <code>parseInt(null)</code> shall return <code>-1</code>.
 * </p>
 *
 */
public final class ParseUtils {

    /**
     * 字符串为空返回-1
     */
    public static double parseDouble(String value) {
        double retVal = -1.0;
        if (value == null)
            return retVal;
        try {
            // Accepts forms such as "1e3" or " 2.5 "; the fallback -1.0 cannot be told apart from
            // a parsed "-1".
            retVal = Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
        }
        return retVal;
    }

    /**
     * Calls <code>{@link ParseUtils#parseInt(String, int)}</code> with default value <code>-1</code>
     *
     * @param value to parse
     * @return try parsed int or -1 as default
     */
    public static int parseInt(String value) {
        // -1 is also the result for the input "-1", so callers whose valid values include -1
        // should pass their own default.
        return parseInt(value, -1);
    }

    /**
     * 解析整数
     *
     * @return object to parse, or given default
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null)
            return defaultValue;
        int ret = defaultValue;
        try {
            // Integer.valueOf returns a boxed value that is unboxed here; inputs outside the int
            // range, such as "2147483648", return defaultValue.
            ret = Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
        }
        return ret;
    }

    /**
     * 解析长整数
     *
     * @return object to parse, or given default
     */
    public static long parseLong(String value) {
        long retVal = -1;
        if (value == null)
            return retVal;
        try {
            // Inputs outside the long range, or with a decimal point like "1.0", give -1.
            retVal = Long.parseLong(value);
        } catch (NumberFormatException ignored) {
        }
        return retVal;
    }

    public static String parseString(Object value) {
        return parseString(value, null);
    }


    /**
     * 解析null的字符串
     *
     * @param value        to parse
     * @param defaultValue default value to return on failure
     * @return object to parse, or given default
     */
    public static String parseString(Object value, String defaultValue) {
        if (value == null)
            return defaultValue;
        else
            return String.valueOf(value);
    }

    /**
     * 默认值设为空
     *
     * @param value to parse
     * @return parsed java.net.URL object or null on failure
     */

    public static URL parseURL(String value) {
        if (value == null)
            return null;

        try {
            // Only the URL syntax and protocol are checked; no connection is opened.
            return new URL(value);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
