/*
 * Answers feature questions about a watch from its device type code, a short string such as "21"
 * or "17-1". Each DEVICE_TYPE_* constant holds one code, and every method is a stateless test of
 * whether the given code is in a fixed set. Some sets are built from other methods here: isBabyWei
 * from isCandy, isGen2 from isGen1, hasSetTracking from isBabyK7 and isOtherDevice, and
 * isSupportSos from isOldManDevice. Most tests call constant.equals(deviceType), so a null or
 * unknown code is simply not in the set, which means tests written as negations answer true for
 * null and unknown codes.
 */
package com.vellebex.watch.constants;

public class DeviceAdapter {
    /**
     * Codes are compared as strings, not numbers, so "021" or " 21" matches no constant; all 28
     * codes here are distinct.
     */
    public static final String DEVICE_TYPE_K1 = "2";
    public static final String DEVICE_TYPE_K2 = "4";
    public static final String DEVICE_TYPE_K2C = "6";
    public static final String DEVICE_TYPE_Q50 = "16";
    public static final String DEVICE_TYPE_K5S = "19";
    public static final String DEVICE_TYPE_K5 = "15";
    /**
     * This is the only code that is not a plain decimal integer, so it cannot be parsed as a
     * number.
     */
    public static final String DEVICE_TYPE_K6 = "17-1";
    public static final String DEVICE_TYPE_K1_WIFI = "8";
    public static final String DEVICE_TYPE_K7 = "18";
    public static final String DEVICE_TYPE_K7S = "25";
    public static final String DEVICE_TYPE_K8C = "21";
    public static final String DEVICE_TYPE_K8W = "35";
    public static final String DEVICE_TYPE_K8X = "41";
    public static final String DEVICE_TYPE_K7C = "24";
    public static final String DEVICE_TYPE_K6S = "26";
    public static final String DEVICE_TYPE_CANDY1 = "1";
    public static final String DEVICE_TYPE_CANDY2 = "3";
    public static final String DEVICE_TYPE_CANDY2C = "9";
    public static final String DEVICE_TYPE_K10 = "23";
    public static final String DEVICE_TYPE_K7D = "29";
    public static final String DEVICE_TYPE_K8D = "43";
    public static final String DEVICE_TYPE_K8E = "45";
    public static final String DEVICE_TYPE_K8F = "46";
    public static final String DEVICE_TYPE_K8H = "48";
    public static final String DEVICE_TYPE_K8G = "47";
    public static final String DEVICE_TYPE_K8I = "42";
    public static final String DEVICE_TYPE_STUDENTCARD = "11";
    public static final String DEVICE_TYPE_OLD_1 = "200";

    /**
     * Returns the negation of isCandy: false only for "1", "3" and "9", and true for every other
     * code, including null and codes not listed here.
     */
    public static boolean isBabyWei(String deviceType) {
        boolean isCandy = isCandy(deviceType);
        if (isCandy) return false;
        return true;
    }

    /**
     * True for both K5 codes, "15" and "19".
     */
    public static boolean isBabyK5(String deviceType) {
        return DEVICE_TYPE_K5.equals(deviceType) || DEVICE_TYPE_K5S.equals(deviceType);
    }
    public static boolean isBabyK6(String deviceType) {
        return DEVICE_TYPE_K6.equals(deviceType);
    }

    /**
     * Covers K7 and K7S only; K7C and K7D are answered by isOtherDevice instead.
     */
    public static boolean isBabyK7(String deviceType) {
        return DEVICE_TYPE_K7.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType);
    }

    public static boolean isBabyK8(String deviceType) {
        // True for the nine K8 codes: 21, 35, 41, 43, 45, 46, 48, 47 and 42.
        return  DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType) || DEVICE_TYPE_K8E.equals(deviceType)
            || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType);
    }

    /**
     * Covers eight of the nine K8 codes, leaving out K8I ("42"), plus DEVICE_TYPE_OLD_1 ("200").
     */
    public static boolean hasWifiSetting(String deviceType) {
        return DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType) || DEVICE_TYPE_K8E.equals(deviceType)
            || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_OLD_1.equals(deviceType);
    }

    /**
     * The same set as hasWifiSetting with K8I added: all nine K8 codes plus "200".
     */
    public static boolean hasWhiteInfo(String deviceType) {
        return DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType) || DEVICE_TYPE_K8E.equals(deviceType)
                || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_OLD_1.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType);
    }

    /**
     * Besides the listed codes, this pulls in K7 and K7S through isBabyK7, and K7C and K7D through
     * isOtherDevice, so all four K7 variants answer true. Changing either helper changes this
     * result too.
     */
    public static boolean hasSetTracking(String deviceType) {
        return DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_STUDENTCARD.equals(deviceType) || DEVICE_TYPE_K6S.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType)
            || DEVICE_TYPE_K8D.equals(deviceType) || DEVICE_TYPE_K8E.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType)
            || DEVICE_TYPE_OLD_1.equals(deviceType) || DEVICE_TYPE_K1_WIFI.equals(deviceType) || isBabyK7(deviceType) || isOtherDevice(deviceType) || DEVICE_TYPE_K8I.equals(deviceType);
    }

    /**
     * True only for "2" (K1) and "1" (CANDY1).
     */
    public static boolean isGen1(String deviceType) {
        return DEVICE_TYPE_K1.equals(deviceType) || DEVICE_TYPE_CANDY1.equals(deviceType);
    }

    /**
     * A plain negation of isGen1: every code other than "2" and "1", null included, counts as
     * second generation.
     */
    public static boolean isGen2(String deviceType) {
        return !isGen1(deviceType);
    }

    /**
     * The nine K8 codes plus "200"; hasMsg is exactly the negation of this set.
     */
    public static boolean isAndroidDevice(String deviceType) {
        return DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType) || DEVICE_TYPE_K8E.equals(deviceType)
            || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType) || DEVICE_TYPE_OLD_1.equals(deviceType);
    }

    /**
     * The isAndroidDevice set plus K7, K7C and K7D, so any code that passes is2GWristWatch also
     * passes this test.
     */
    public static boolean isAndroidDevice2G(String deviceType) {
        return DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType) || DEVICE_TYPE_K8E.equals(deviceType)
                || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType) || DEVICE_TYPE_K7.equals(deviceType)
            || DEVICE_TYPE_K7C.equals(deviceType) || DEVICE_TYPE_K7D.equals(deviceType) || DEVICE_TYPE_OLD_1.equals(deviceType);
    }

    /**
     * isBabyWei is defined as the negation of this test.
     */
    public static boolean isCandy(String deviceType) {
        return DEVICE_TYPE_CANDY1.equals(deviceType) || DEVICE_TYPE_CANDY2.equals(deviceType) || DEVICE_TYPE_CANDY2C.equals(deviceType);
    }

    /**
     * hasFriends covers a subset of these codes: it drops K7C, K7D, OLD_1, K6 and K8I.
     */
    public static boolean hasChat(String deviceType) {
        return DEVICE_TYPE_K2.equals(deviceType) || DEVICE_TYPE_K2C.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType)
                || DEVICE_TYPE_K7.equals(deviceType) || DEVICE_TYPE_K7C.equals(deviceType) || DEVICE_TYPE_K7D.equals(deviceType)
                || DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType)
                || DEVICE_TYPE_K10.equals(deviceType) || DEVICE_TYPE_K6S.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType)
                || DEVICE_TYPE_K8E.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType)
                || DEVICE_TYPE_OLD_1.equals(deviceType) || DEVICE_TYPE_K6.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType);
    }

    /**
     * Written as a chain of not-equals over the same ten codes that isAndroidDevice accepts, so
     * for any input it returns the opposite of isAndroidDevice. For example, hasMsg("21") is
     * false, hasMsg("2") is true, and hasMsg(null) is true because each equals call returns false
     * for null.
     */
    public static boolean hasMsg(String deviceType) {
        return !DEVICE_TYPE_K8C.equals(deviceType) && !DEVICE_TYPE_K8W.equals(deviceType) && !DEVICE_TYPE_K8X.equals(deviceType)
                && !DEVICE_TYPE_K8D.equals(deviceType) && !DEVICE_TYPE_K8E.equals(deviceType) && !DEVICE_TYPE_K8F.equals(deviceType)
                && !DEVICE_TYPE_K8G.equals(deviceType) && !DEVICE_TYPE_K8H.equals(deviceType) && !DEVICE_TYPE_OLD_1.equals(deviceType) && !DEVICE_TYPE_K8I.equals(deviceType);
    }

    public static boolean hasContacts(String deviceType) {
        return DEVICE_TYPE_K1.equals(deviceType) || DEVICE_TYPE_CANDY2.equals(deviceType) || DEVICE_TYPE_CANDY2C.equals(deviceType);
    }

    /**
     * Covers the Gen1 codes (K1, CANDY1) plus CANDY2 and CANDY2C. Since all three Candy codes are
     * in, isBabyWei is false for three of these four codes.
     */
    public static boolean hasTrackingMode(String deviceType) {
        return DEVICE_TYPE_K1.equals(deviceType) || DEVICE_TYPE_CANDY1.equals(deviceType) || DEVICE_TYPE_CANDY2.equals(deviceType)
            || DEVICE_TYPE_CANDY2C.equals(deviceType);
    }

    /**
     * K8I ("42") passes hasChat but is missing here, so a K8I code answers true for chat and false
     * for friends.
     */
    public static boolean hasFriends(String deviceType) {

        return DEVICE_TYPE_K2.equals(deviceType) || DEVICE_TYPE_K2C.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType)
            || DEVICE_TYPE_K7.equals(deviceType)
            || DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType)
            || DEVICE_TYPE_K10.equals(deviceType) || DEVICE_TYPE_K6S.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType)
            || DEVICE_TYPE_K8E.equals(deviceType) || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType)
            || DEVICE_TYPE_K8H.equals(deviceType);
    }

    /**
     * A negative test: true for every code except K5 ("15"), K6 ("17-1") and K7D ("29"), so new or
     * unknown codes get geofencing by default.
     */
    public static boolean hasGeofencing(String deviceType) {
        return !DEVICE_TYPE_K5.equals(deviceType) && !DEVICE_TYPE_K6.equals(deviceType) && !DEVICE_TYPE_K7D.equals(deviceType);
    }

    /**
     * Not every K8 code counts: K8X, K8E, K8G and K8I are absent, while CANDY2C, Q50 and
     * STUDENTCARD are present.
     */
    public static boolean hasStepCount(String deviceType) {
        return DEVICE_TYPE_K2.equals(deviceType) || DEVICE_TYPE_K2C.equals(deviceType) || DEVICE_TYPE_K6.equals(deviceType)
                || DEVICE_TYPE_K7.equals(deviceType) || DEVICE_TYPE_K7C.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType)
                || DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType)
                || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_OLD_1.equals(deviceType)
                || DEVICE_TYPE_K10.equals(deviceType) || DEVICE_TYPE_Q50.equals(deviceType) || DEVICE_TYPE_CANDY2C.equals(deviceType)
                || DEVICE_TYPE_STUDENTCARD.equals(deviceType);
    }

    /**
     * False for exactly five listed codes: K1, K1_WIFI and the three Candy codes. Unknown codes
     * and null are also false.
     */
    public static boolean hasAlarm(String deviceType) {
        return DEVICE_TYPE_K2.equals(deviceType) || DEVICE_TYPE_K2C.equals(deviceType) || DEVICE_TYPE_K5.equals(deviceType)
                || DEVICE_TYPE_K5S.equals(deviceType) || DEVICE_TYPE_K6.equals(deviceType) || DEVICE_TYPE_K7.equals(deviceType)
                || DEVICE_TYPE_K7C.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType) || DEVICE_TYPE_K7D.equals(deviceType)
                || DEVICE_TYPE_K8C.equals(deviceType) || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType)
                || DEVICE_TYPE_K8E.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType)
                || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType) || DEVICE_TYPE_OLD_1.equals(deviceType)
                || DEVICE_TYPE_K10.equals(deviceType) || DEVICE_TYPE_Q50.equals(deviceType) || DEVICE_TYPE_STUDENTCARD.equals(deviceType)
                || DEVICE_TYPE_K6S.equals(deviceType);
    }

    /**
     * A negative test that excludes K5, K6 and K6S, plus K1 and CANDY1 through isGen1; every other
     * code, null included, returns true.
     */
    public static boolean hasConcernTime(String deviceType) {
        return !DEVICE_TYPE_K5.equals(deviceType) && !DEVICE_TYPE_K6.equals(deviceType) && !isGen1(deviceType) && !DEVICE_TYPE_K6S.equals(deviceType);
    }

    /**
     * The hasAlarm set minus K5S ("19") and OLD_1 ("200").
     */
    public static boolean hasClassMode(String deviceType) {
        return DEVICE_TYPE_K2.equals(deviceType) || DEVICE_TYPE_K2C.equals(deviceType) || DEVICE_TYPE_K5.equals(deviceType)
                || DEVICE_TYPE_K6.equals(deviceType) || DEVICE_TYPE_K7.equals(deviceType) || DEVICE_TYPE_K7C.equals(deviceType)
                || DEVICE_TYPE_K7S.equals(deviceType) || DEVICE_TYPE_K7D.equals(deviceType) || DEVICE_TYPE_K8C.equals(deviceType)
                || DEVICE_TYPE_K8W.equals(deviceType) || DEVICE_TYPE_K8D.equals(deviceType) || DEVICE_TYPE_K8E.equals(deviceType)
                || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType)
                || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8X.equals(deviceType) || DEVICE_TYPE_K10.equals(deviceType)
                || DEVICE_TYPE_Q50.equals(deviceType) || DEVICE_TYPE_STUDENTCARD.equals(deviceType) || DEVICE_TYPE_K6S.equals(deviceType);
    }

    /**
     * The four K7 variants plus K6S; hasLanguageSetting accepts a subset of these (K6S, K7S, K7).
     */
    public static boolean hasVolume(String deviceType) {
        return DEVICE_TYPE_K6S.equals(deviceType) || DEVICE_TYPE_K7C.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType)
                || DEVICE_TYPE_K7D.equals(deviceType)|| DEVICE_TYPE_K7.equals(deviceType);
    }

    public static boolean hasLanguageSetting(String deviceType) {
        return DEVICE_TYPE_K6S.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType)|| DEVICE_TYPE_K7.equals(deviceType);
    }

    /**
     * Covers all four K7 variants, all nine K8 codes and K6S; OLD_1 is not included.
     */
    public static boolean hasShutdown(String deviceType) {
        return DEVICE_TYPE_K6S.equals(deviceType) || DEVICE_TYPE_K7C.equals(deviceType) || DEVICE_TYPE_K7S.equals(deviceType)
                || DEVICE_TYPE_K7D.equals(deviceType)|| DEVICE_TYPE_K7.equals(deviceType) || DEVICE_TYPE_K8C.equals(deviceType)
                || DEVICE_TYPE_K8W.equals(deviceType)|| DEVICE_TYPE_K8D.equals(deviceType)
                || DEVICE_TYPE_K8X.equals(deviceType)|| DEVICE_TYPE_K8E.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType)
                || DEVICE_TYPE_K8H.equals(deviceType)|| DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType);
    }

    public static boolean isOtherDevice(String deviceType) {
        return DEVICE_TYPE_K7C.equals(deviceType) || DEVICE_TYPE_K7D.equals(deviceType);
    }

    /**
     * True only for "43" (K8D).
     */
    public static boolean noContainsRemoteMonitor(String deviceType) {
        return DEVICE_TYPE_K8D.equals(deviceType);
    }

    public static boolean hasRemotePhoto(String deviceType) {
        return DEVICE_TYPE_K8E.equals(deviceType) || DEVICE_TYPE_K8F.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType)
            || DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType);
    }

    public static boolean hasSwithDial(String deviceType) {
        return DEVICE_TYPE_K8G.equals(deviceType) || DEVICE_TYPE_K8H.equals(deviceType) || DEVICE_TYPE_K8I.equals(deviceType);
    }

    /**
     * True for "200" through isOldManDevice and for K8I ("42").
     */
    public static boolean isSupportSos(String deviceType) {
        return isOldManDevice(deviceType)|| DEVICE_TYPE_K8I.equals(deviceType);
    }

    public static boolean isOldManDevice(String deviceType) {
        return DeviceAdapter.DEVICE_TYPE_OLD_1.equals(deviceType);
    }

    /**
     * Uses the same condition getVendor uses to pick the Juphoon vendor, so the two agree for
     * every non-null code.
     */
    public static boolean isSupportJuphoonVideo(String deviceType) {
        return DEVICE_TYPE_K8I.equals(deviceType);
    }

    /**
     * Starts from IntentConstants.VideoVendor.AGORA and switches to JUPHOON only for "42". Unlike
     * the other tests, it calls equals on the argument, so a null deviceType throws
     * NullPointerException instead of returning the default.
     */
    public static String getVendor(String deviceType) {
        String vendor = IntentConstants.VideoVendor.AGORA;
        if (deviceType.equals(DEVICE_TYPE_K8I)) {
            vendor = IntentConstants.VideoVendor.JUPHOON;
        }
        return vendor;
    }

    /**
     * A subset of isAndroidDevice2G: K7, K7C and K7D, but not K7S.
     */
    public static boolean is2GWristWatch(String deviceType) {
        return DeviceAdapter.DEVICE_TYPE_K7.equals(deviceType) || DeviceAdapter.DEVICE_TYPE_K7C.equals(deviceType)
            || DeviceAdapter.DEVICE_TYPE_K7D.equals(deviceType);
    }
}
