/*
 * Holds intent extra key names for calls, along with the integer and string codes for call type
 * and video vendor.
 */
package com.vellebex.watch.constants;

public class IntentConstants {
    public static final String CALLTYPE = "type";
    public static final String CALLVENDOR = "vendor";

    public static class CallType {
        public static final int VIDEO = 0;
        public static final int VOICE = 1;
    }

    public static class VideoType {
        public static final int AGORA = 1;
        public static final int JUPHOON = 4;
    }

    /**
     * getVendor in DeviceAdapter returns one of these two strings.
     */
    public static class VideoVendor {
        public static final String AGORA = "agora";
        public static final String JUPHOON = "juphoon";
    }
}
