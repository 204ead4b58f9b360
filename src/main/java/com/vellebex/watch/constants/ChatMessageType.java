/*
 * Maps the integer codes of chat and device-event messages to enum constants and back. Each
 * constant stores its code, getValue reads it, and forValue (or the deprecated valueOf(int)) turns
 * a code into a constant through a switch. The public _VALUE ints repeat the same codes as
 * compile-time constants, so they can serve as case labels wherever a raw int is switched on.
 * Adding a type means adding the enum entry and a forValue case, plus a _VALUE constant if one is
 * wanted, all kept in step by hand.
 */
package com.vellebex.watch.constants;

public enum ChatMessageType {

    MSG_CHAT_TEXT(0),
    MSG_CHAT_RECORD(1),
    MSG_CHAT_EXPRE(2),
    MSG_SOS_RECORD(3),
    MSG_SOS_POSITION(4),
    MSG_CHAT_STICKER(5),
    MSG_CHAT_IMAGE(6),
    MSG_CHAT_EMOJI(7),
    MSG_FENCE(8),
    /**
     * Declared out of numeric order: its code is 16 while the next entry is 10, so ordinal() and
     * getValue() disagree from here on. Only getValue() gives the message code.
     */
    MSG_ENTER_FENCE(16),
    MSG_SHUTDOWN(10),
    MSG_LOW_POWER(11),
    MSG_ADD_FOLLOWER(12),
    MSG_ADD_FRIEND(13),
    MSG_SMS(14),
    MSG_PHRASE(15),
    MSG_SYSTEM(20),
    MSG_OPEN_LOW_POWER(21),
    MSG_CLOSE_LOW_POWER(22),
    MSG_TAKE_PIC(54),
    MSG_DEV_UD_SIT_LONG(66),
    MSG_DEV_UD_MEDENICE_HINT(67),
    MSG_DEV_UD_ALARM(68),
    MSG_DEV_UD_FALL_ALERT(69),
    MSG_FALL_ALERT(70),
    MSG_DEV_UD_S0S_NUMBER(71),
    MSG_DEV_UD_STEP(72),
    /**
     * Any code without a case in forValue, such as 9 or 17, comes back as this constant;
     * forValue(-1) also lands here, through the default branch.
     */
    UNRECOGNIZED(-1),
    ;

    public static final int MSG_CHAT_TEXT_VALUE = 0;
    public static final int MSG_CHAT_RECORD_VALUE = 1;
    public static final int MSG_CHAT_EXPRE_VALUE = 2;
    public static final int MSG_SOS_RECORD_VALUE = 3;
    public static final int MSG_SOS_POSITION_VALUE = 4;
    public static final int MSG_CHAT_STICKER_VALUE = 5;
    public static final int MSG_CHAT_IMAGE_VALUE = 6;
    public static final int MSG_CHAT_EMOJI_VALUE = 7;
    public static final int MSG_FENCE_VALUE = 8;
    public static final int MSG_EBTER_FENCE_VALUE = 16;
    public static final int MSG_SHUTDOWN_VALUE = 10;
    public static final int MSG_LOW_POWER_VALUE = 11;
    public static final int MSG_ADD_FOLLOWER_VALUE = 12;
    public static final int MSG_ADD_FRIEND_VALUE = 13;
    public static final int MSG_MSG_SMS_VALUE = 14;
    public static final int MSG_MSG_PHRASE_VALUE = 15;
    public static final int MSG_SYSTEM_VALUE = 20;
    public static final int MSG_OPEN_LOW_POWEER_VALUE = 21;
    public static final int MSG_CLOSE_LOW_POWEER_VALUE = 22;
    /**
     * 0x36 is 54, the same code given to MSG_TAKE_PIC(54) above.
     */
    public static final int MSG_TAKE_PIC_VALUE = 0x36;
    public static final int MSG_DEV_UD_SIT_LONG_VALUE = 66;
    public static final int MSG_DEV_UD_MEDENICE_HINT_VALUE = 67;
    public static final int MSG_DEV_UD_ALARM_VALUE = 68;
    public static final int MSG_DEV_UD_FALL_ALERT_VALUE = 69;
    public static final int MSG_FALL_ALERT_VALUE = 70;
    public static final int MSG_DEV_UD_S0S_NUMBER_VALUE = 71;
    public static final int MSG_DEV_UD_STEP_VALUE = 72;

    /**
     * Overloads the compiler-generated valueOf(String) by parameter type; an int argument always
     * reaches forValue, never a lookup by name.
     */
    @Deprecated
    public static ChatMessageType valueOf(int value) {
        return forValue(value);
    }

    private final int value;

    ChatMessageType(int value) {
        this.value = value;
    }

    public static ChatMessageType forValue(int value) {
        switch (value) {
            case 0: return MSG_CHAT_TEXT;
            case 1: return MSG_CHAT_RECORD;
            case 2: return MSG_CHAT_EXPRE;
            case 3:
                return MSG_SOS_RECORD;
            case 4:
                return MSG_SOS_POSITION;
            case 5:
                return MSG_CHAT_STICKER;
            case 6: return MSG_CHAT_IMAGE;
            case 7:return MSG_CHAT_EMOJI;
            case 8:return MSG_FENCE;
            case 10: return MSG_SHUTDOWN;
            case  11: return MSG_LOW_POWER;
            case 12: return MSG_ADD_FOLLOWER;
            case 13: return MSG_ADD_FRIEND;
            case 14: return MSG_SMS;
            case 15: return MSG_PHRASE;
            case 16: return MSG_ENTER_FENCE;
            case 20: return MSG_SYSTEM;
            case  21: return MSG_OPEN_LOW_POWER;
            case  22: return MSG_CLOSE_LOW_POWER;
            case 0x36: return MSG_TAKE_PIC;
            case 66:
                return MSG_DEV_UD_SIT_LONG;
            case 67:
                return MSG_DEV_UD_MEDENICE_HINT;
            case 68:
                return MSG_DEV_UD_ALARM;
            case 69:
                return MSG_DEV_UD_FALL_ALERT;
            case 70:
                return MSG_FALL_ALERT;
            case 71:
                return MSG_DEV_UD_S0S_NUMBER;
            case 72:
                return MSG_DEV_UD_STEP;
            // The default branch means forValue never returns null, so callers can switch on the
            // result without a null check.
            default: return UNRECOGNIZED;
        }
    }

    public final int getValue() {
        return value;
    }

}
