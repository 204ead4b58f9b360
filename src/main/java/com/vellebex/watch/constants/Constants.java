/*
 * Groups the app's fixed strings and numbers into nested holders: Extras holds key names, Action
 * holds broadcast action names built from a shared prefix, and LocationType holds two integer
 * codes. Nothing here holds state beyond the constants, and the nested classes are reached as
 * Constants.Extras.KEY_USER and so on.
 */
package com.vellebex.watch.constants;

public class Constants {

    /**
     * Always returns true; there is no input and no branch.
     */
    public static boolean isVellebex() {
        return true;
    }

    /**
     * Holds the same string as APPLIECATION_ID.
     */
    public static final String MAIN_CATEGORY = "com.vellebex.watchfamily";
    /**
     * Equals APPLICATION_INTENT + ".action", the text every Action constant starts with, but those
     * constants build their strings from APPLICATION_INTENT instead.
     */
    private static final String APPLICATION_ACTION = "com.vellebex.watchfamily.intent.action";
    private static final String APPLIECATION_ID = "com.vellebex.watchfamily";
    /**
     * Resolves to "com.vellebex.watchfamily.intent", the prefix for every Action string below.
     */
    private static final String APPLICATION_INTENT = "com.vellebex.watchfamily" + ".intent";

    /**
     * Each value is the literal key text, so the code that puts a value under a key and the code
     * that reads it back must use the same constant. Changing a string here changes the key for
     * both sides at once, but any entry already written under the old text is no longer found
     * under the new one.
     */
    public static class Extras {
        public static final String KEY_USER = "current_user";
        public static final String KEY_HOLDER = "current_holder";
        public static final String NOW_BINDHOLDER_ID = "binderHolderId";
        public static final String KEY_HOLDER_CACHE = "key_cache";
        public static final String KEY_PASSWORD = "password";
        public static final String KEY_ACCESS_TOKEN = "access_token";
        public static final String KEY_APP_VERSION = "current_version";
        public static final String KEY_USERNAME = "username";
        public static final String KEY_LOGIN = "login_flag";
        public static final String KEY_WATCH_FRIEND = "holder_friend";
        public static final String KEY_FAMILY_MEMBER = "holder_family_member";
        public static final String KEY_VOLUME = "holder_volume";
        public static final String KEY_FENCE = "geofence";
        public static final String KEY_ALARM = "holder_alarm";
        public static final String READY_CHECK_PRIVACY = "ready_check_privacy";
        public static final String KEY_MEDICINE = "holder_medicine";
        public static final String KEY_PREF_ACCOUNT = "pref_account";
        public static final String KEY_FILE_API_URL = "fileUrl";
        public static final String KEY_LAST_VIEW_TIME = "last_view_time";
        public static final String DEVICE_ID = "device_id";
        public static final String KEY_LOGOUT = "logout_flag";
        public static final String KEY_LAST_LOCA_TIME = "last_location_time";
        public static final String KEY_LOAC_SENDED = "loca_cmd_sended";
        public static final String KEY_RMON_SENDED = "rmon_cmd_sended";
        public static final String KEY_LAST_VIDEO_CALL = "last_video_call";
        public static final String KEY_IMEI = "imei";
        public static final String KEY_USER_DATA = "user_data";
        public static final String KEY_TAKEPIC_SENDED = "take_pic_cmd_sended";
        public static final String KEY_FILE_UPLOAD_NUM = "file_update_num";
        public static final String IS_FIRIST_USE = "is_first_use";
        public static final String KEY_CHANNEL = "channel";
        public static final String KEY_LOGIN_TYPE = "pref_login_type";
        public static final String KEY_LOGIN_BY_GOOGLE = "google_login";
        public static final String KEY_LOGIN_BY_EMAIL = "email_login";
        public static final String KEY_LOGIN_BY_FACEBOOK = "facebook_login";
        public static final String KEY_FCM_TOKEN = "firebase_instance_token";
        public static final String KEY_RECOMMEND_PIC_LIST = "recommend_pic_list";
        /**
         * Unlike the keys above, these two package names and the MAP_TYPE_* ints are static but
         * not final. Any code can reassign them at run time, and every reader then sees the new
         * value.
         */
        public static String GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME = "com.google.android.gms";
        public static String GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";

        public static final String KEY_SEE_GUIDE_BOOK = "see_guide_book";
        public static final String KEY_SEE_PERMISSION_READY = "see_permission_ready";

        public static final String KEY_STEP_VALUE = "today_step_value";
        public static final String KEY_STEP_RANK = "step_rank";

        public static final String KEY_PUSH_MSG_TYPE = "push_message_type";
        public static final String KEY_MESSAGE_DATA = "message_data";

        public static final String KEY_REFRESH_FLAG = "refresh_devices_flag";

        public static final String EXTRA_EXPIRED = "expired";

        public static final String SHOW_ALL_DEVICE_POSITION = "show_all_devices";

        /**
         * The four map types are the distinct codes 1 to 4; comparisons against them depend on
         * those numbers, not on the names.
         */
        public static int MAP_TYPE_LOCATION = 1;

        public static int MAP_TYPE_LOCUS = 2;

        public static int MAP_TYPE_SAFE_ZONE = 3;
        public static int MAP_TYPE_PUSH_DETICAL = 4;

    }

    public static class Action {

        /**
         * For example this resolves to "com.vellebex.watchfamily.intent.action.LOCATION_CHANGE".
         * Senders and receivers must use the same string for a broadcast to arrive.
         */
        public static final String ACTION_LOCATION_CHANGE = APPLICATION_INTENT + ".action.LOCATION_CHANGE";


        public static final String ACTION_HOLDER_INFO_CHANGE = APPLICATION_INTENT + ".action.HOLDER_INFO_CHANGE";


        /**
         * The action string ends in TK_PIC, not TAKE_PIC. Receivers match on the string, so the
         * field can be renamed freely, but the suffix can only change if senders and receivers
         * change together.
         */
        public static final String ACTION_TAKE_PIC = APPLICATION_INTENT + ".action.TK_PIC";

        public static final String ACTION_INCOMING_VIDEO = APPLICATION_INTENT + ".action.INCOMING_VIDEO";

        public static final String ACTION_CANCEL_VOICE = APPLICATION_INTENT + ".action.CANCEL_VOICE";

        public static final String ACTION_CANCEL_VIDEO = APPLICATION_INTENT + ".action.CANCEL_VIDEO";

        public static final String ACTION_REFRESH_POSITION = APPLICATION_INTENT + ".action.REFRESH_POSITION";

        public static final String ACTION_REFRESH_HOLDER = APPLICATION_INTENT + ".action.REFRESH_HOLDER";

        public static final String ACTION_REFRESH_RECORD = APPLICATION_INTENT + ".action.REFRESH_RECORD";

        public static final String ACTION_REFRESH_DEVICE_LIST = APPLICATION_INTENT + ".action.REFRESH_DEVICE_LIST";

        /**
         * Resolves to the prefix plus ".action.DEV_OFFLINE"; like the others, it is a compile-time
         * constant because every part is a final string literal.
         */
        public static final String ACTION_DEVICE_OFFLINE = APPLICATION_INTENT + ".action.DEV_OFFLINE";
        public static final String ACTION_TAB_NEW_CHANGED = APPLICATION_INTENT + ".action.TAB_NEW";

    }

    /**
     * LOCATION_ENTER_APP is 1 and LOCATION_MANUAL is 2; comparisons only rely on the two codes
     * being distinct.
     */
    public static class LocationType {

        public static final int LOCATION_ENTER_APP = 1;

        /**
         * manual
         */
        public static final int LOCATION_MANUAL = 2;
    }

}
