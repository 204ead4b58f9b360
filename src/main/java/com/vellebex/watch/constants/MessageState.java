/*
 * Maps integer message states 0 to 7 to enum constants and back. Each constant keeps its code,
 * getValue returns it, and forNumber (or the deprecated valueOf(int)) converts a code through a
 * switch.
 */
package com.vellebex.watch.constants;

public enum  MessageState {

    STATE_DOWNLOADING(0),
    STATE_DOWNLOAD_FAILED(1),
    STATE_DOWNLOAD(2),
    STATE_READ(3),
    STATE_UNREAD(4),
    STATE_SENDING(5),
    STATE_SENT(6),
    STATE_SEND_FAILED(7),
    /**
     * forNumber has no case for -1, so a lookup never returns this constant; getValue on it still
     * returns -1.
     */
    UNRECOGNIZED(-1),
    ;

    public static final int STATE_DOWNLOADING_VALUE = 0;
    public static final int STATE_DOWNLOAD_FAILED_VALUE = 1;
    public static final int STATE_DOWNLOAD_VALUE = 2;
    public static final int STATE_READ_VALUE = 3;
    public static final int STATE_UNREAD_VALUE = 4;
    public static final int STATE_SENDING_VALUE = 5;
    public static final int STATE_SENT_VALUE = 6;
    public static final int STATE_SEND_FAILED_VALUE = 7;

    @Deprecated
    public static MessageState valueOf(int number) {
        return forNumber(number);
    }

    private final int value;

    MessageState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static MessageState forNumber(int number) {
        switch (number) {
            // Listed first, but still taken only when no case matches. Out-of-range codes such as
            // 8 or -1 return null, unlike ChatMessageType.forValue, so callers must check for
            // null.
            default:
                return null;
            case 0:
                return MessageState.STATE_DOWNLOADING;
            case 1:
                return MessageState.STATE_DOWNLOAD_FAILED;
            case 2:
                return MessageState.STATE_DOWNLOAD;
            case 3:
                return MessageState.STATE_READ;
            case 4:
                return MessageState.STATE_UNREAD;
            case 5:
                return MessageState.STATE_SENDING;
            case 6:
                return MessageState.STATE_SENT;
            case 7:
                return MessageState.STATE_SEND_FAILED;
        }
    }
}
