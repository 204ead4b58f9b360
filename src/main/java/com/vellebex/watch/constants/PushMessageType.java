package com.vellebex.watch.constants;

/**
 * Maps each push message type to the integer carried on the wire. Codes are sparse (3, 6-11, 18,
 * 30-34 and others have no entry), so the ordinal never equals the wire value and must not be used
 * in its place.
 */
public enum PushMessageType {
    /**
     * <pre>
     *1:系统通知消息
     * </pre>
     * <p>
     * TYPE_SYSTEM_MSG = 1;
     */
    TYPE_SYSTEM_MSG(1),
    /**
     * <pre>
     *2:普通的聊天消息
     * </pre>
     * <p>
     * TYPE_CHAT_MSG = 2;
     */
    TYPE_CHAT_MSG(2),
    /**
     * <pre>
     *4:家长申请关注
     * </pre>
     * <p>
     * TYPE_APPLY_FOLLOW = 4;
     */
    TYPE_APPLY_FOLLOW(4),
    /**
     * <pre>
     *5:邀请家长关注
     * </pre>
     * <p>
     * TYPE_INVITE_FOLLOW = 5;
     */
    TYPE_INVITE_FOLLOW(5),
    /**
     * <pre>
     *实时位置定位ID
     * </pre>
     * <p>
     * TYPE_CURRENT_POSITION = 12;
     */
    TYPE_CURRENT_POSITION(12),
    /**
     * <pre>
     *录音信息
     * </pre>
     * <p>
     * TYPE_RECORD = 13;
     */
    TYPE_RECORD(13),
    /**
     * <pre>
     *SOS
     * </pre>
     * <p>
     * TYPE_SOS = 14;
     */
    TYPE_SOS(14),
    /**
     * <pre>
     *电子围栏离开推送
     * </pre>
     * <p>
     * TYPE_RANGE_OUT = 15;
     */
    TYPE_RANGE_OUT(15),
    /**
     * <pre>
     *电子围栏进入推送
     * </pre>
     * <p>
     * TYPE_RANGE_ENTER = 16;
     */
    TYPE_RANGE_ENTER(16),
    /**
     * <pre>
     *电量低通知家长
     * </pre>
     * <p>
     * TYPE_ELECTRIC = 17;
     */
    TYPE_ELECTRIC(17),
    /**
     * <pre>
     *设备解绑
     * </pre>
     * <p>
     * TYPE_UNBOUND = 19;
     */
    TYPE_UNBOUND(19),
    /**
     * <pre>
     *静默状态
     * </pre>
     * <p>
     * TYPE_STATE_STATIC = 20;
     */
    TYPE_STATE_STATIC(20),
    /**
     * <pre>
     *手机余额不足
     * </pre>
     * <p>
     * TYPE_PHONE_MONEY = 21;
     */
    TYPE_PHONE_MONEY(21),
    /**
     * <pre>
     *管理员同意关注家长
     * </pre>
     * <p>
     * TYPE_ADMIN_AGREE_ATTENTION = 22;
     */
    TYPE_ADMIN_AGREE_ATTENTION(22),
    /**
     * <pre>
     *管理员拒绝关注家长
     * </pre>
     * <p>
     * TYPE_ADMIN_REFUSE_ATTENTION = 23;
     */
    TYPE_ADMIN_REFUSE_ATTENTION(23),
    /**
     * <pre>
     *运动状态
     * </pre>
     * <p>
     * TYPE_STATE_MOVMENT = 24;
     */
    TYPE_STATE_MOVMENT(24),
    /**
     * <pre>
     *唤醒
     * </pre>
     * <p>
     * TYPE_CALL_POSITION = 25;
     */
    TYPE_CALL_POSITION(25),
    /**
     * <pre>
     *关机推送
     * </pre>
     * <p>
     * TYPE_POWEROFF_POSITION = 26;
     */
    TYPE_POWEROFF_POSITION(26),
    /**
     * <pre>
     *开机推送，算是获得控制权
     * </pre>
     * <p>
     * TYPE_GET_FRIEND = 27;
     */
    TYPE_GET_FRIEND(27),
    /**
     * <pre>
     *重要通知
     * </pre>
     * <p>
     * TYPE_IMPORTANT_NOTICE = 28;
     */
    TYPE_IMPORTANT_NOTICE(28),
    /**
     * <pre>
     *被管理员删除关注
     * </pre>
     * <p>
     * TYPE_ADMIN_DELTE = 29;
     */
    TYPE_ADMIN_DELTE(29),
    /**
     * <pre>
     *实名认证
     * </pre>
     * <p>
     * TYPE_REAL_NAME_AUTHENTICATION = 35;
     */
    TYPE_REAL_NAME_AUTHENTICATION(35),
    /**
     * <pre>
     *邀请视频
     * </pre>
     * <p>
     * TYPE_INVITE_VIDEO = 50;
     */
    TYPE_INVITE_VIDEO(50),
    /**
     * <pre>
     *取消视频
     * </pre>
     * <p>
     * TYPE_CANCEL_VIDEO = 51;
     */
    TYPE_CANCEL_VIDEO(51),
    /**
     * <pre>
     *看一看拍照
     * </pre>
     * <p>
     * TYPE_TAKEPIC = 52;
     */
    TYPE_TAKEPIC(52),
    /**
     * <pre>
     *防拆推送
     * </pre>
     * <p>
     * TYPE_FALL_OFF = 53;
     */
    TYPE_FALL_OFF(53),
    /**
     * <pre>
     *邀请语音
     * </pre>
     * <p>
     * TYPE_INVITE_VOICE = 55;
     */
    TYPE_INVITE_VOICE(55),
    /**
     * <pre>
     *取消语音
     * </pre>
     * <p>
     * TYPE_CANCEL_VOICE = 56;
     */
    TYPE_CANCEL_VOICE(56),
    /**
     * <pre>
     *开启低功耗模式推送家长
     * </pre>
     * <p>
     * TYPE_OPEN_LOW_POWER = 64;
     */
    TYPE_OPEN_LOW_POWER(64),
    /**
     * <pre>
     *离开低功耗模式推送家长
     * </pre>
     * <p>
     * TYPE_CLOSE_LOW_POWER = 65;
     */
    TYPE_CLOSE_LOW_POWER(65),
    /**
     * 检测到人的久坐行为
     * <p>
     * TYPE_MSG_DEV_UD_SIT_LONG = 66;
     */
    TYPE_MSG_DEV_UD_SIT_LONG(66),
    /**
     * 服药提醒
     * <p>
     * TYPE_MSG_DEV_UD_MEDENICE_HINT = 67;
     */
    TYPE_MSG_DEV_UD_MEDENICE_HINT(67),
    /**
     * 接受设备发送的闹钟警报
     * <p>
     * TYPE_MSG_DEV_UD_ALARM = 68;
     */
    TYPE_MSG_DEV_UD_ALARM(68),
    /**
     * 告知家人需要重点关注
     * <p>
     * TYPE_MSG_DEV_UD_FALL_ALERT = 69;
     */
    TYPE_MSG_DEV_UD_FALL_ALERT(69),
    /**
     * 跌倒告警推送
     * <p>
     * TYPE_MSG_FALL_ALERT = 70;
     */
    TYPE_MSG_FALL_ALERT(70),
    /**
     * 服务器下发四个Sos号码
     * <p>
     * TYPE_MSG_DEV_UD_S0S_NUMBER = 71;
     */
    TYPE_MSG_DEV_UD_S0S_NUMBER(71),
    /**
     * 服务器下发每天目标脚步数
     * <p>
     * TYPE_MSG_DEV_UD_STEP = 72;
     */
    TYPE_MSG_DEV_UD_STEP(72),
    /**
     * <pre>
     *邀请Juphoon视频电话
     * </pre>
     * <p>
     * TYPE_INVITE_JUPHOON_VIDEO = 73;
     */
    TYPE_INVITE_JUPHOON_VIDEO(73),
    /**
     * <pre>
     *取消Juphoon视频电话
     * </pre>
     * <p>
     * TYPE_CANCEL_JUPHOON_VIDEO = 74;
     */
    TYPE_CANCEL_JUPHOON_VIDEO(74),
    /**
     * <pre>
     *自定义通知（比如安全围栏等，通过zz_code来区分）
     * </pre>
     * <p>
     * TYPE_CUSTOM_NOTIFY = 10000;
     */
    TYPE_CUSTOM_NOTIFY(10000),
    /**
     * <pre>
     *功能机没电
     * </pre>
     * <p>
     * TYPE_NO_POWER = 75;
     */
    TYPE_NO_POWER(75),
    /**
     * <pre>
     *功能机轨迹定位
     * </pre>
     * <p>
     * TYPE_TRACK_LOCATION = 76;
     */
    TYPE_TRACK_LOCATION(76),
    /**
     * UNRECOGNIZED = -1;
     */
    UNRECOGNIZED(-1),;

    /**
     * <pre>
     *1:系统通知消息
     * </pre>
     * <p>
     * TYPE_SYSTEM_MSG = 1;
     */
    public static final int TYPE_SYSTEM_MSG_VALUE = 1;
    /**
     * <pre>
     *2:普通的聊天消息
     * </pre>
     * <p>
     * TYPE_CHAT_MSG = 2;
     */
    public static final int TYPE_CHAT_MSG_VALUE = 2;
    /**
     * <pre>
     *4:家长申请关注
     * </pre>
     * <p>
     * TYPE_APPLY_FOLLOW = 4;
     */
    public static final int TYPE_APPLY_FOLLOW_VALUE = 4;
    /**
     * <pre>
     *5:邀请家长关注
     * </pre>
     * <p>
     * TYPE_INVITE_FOLLOW = 5;
     */
    public static final int TYPE_INVITE_FOLLOW_VALUE = 5;
    /**
     * <pre>
     *实时位置定位ID
     * </pre>
     * <p>
     * TYPE_CURRENT_POSITION = 12;
     */
    public static final int TYPE_CURRENT_POSITION_VALUE = 12;
    /**
     * <pre>
     *录音信息
     * </pre>
     * <p>
     * TYPE_RECORD = 13;
     */
    public static final int TYPE_RECORD_VALUE = 13;
    /**
     * <pre>
     *SOS
     * </pre>
     * <p>
     * TYPE_SOS = 14;
     */
    public static final int TYPE_SOS_VALUE = 14;
    /**
     * <pre>
     *电子围栏离开推送
     * </pre>
     * <p>
     * TYPE_RANGE_OUT = 15;
     */
    public static final int TYPE_RANGE_OUT_VALUE = 15;
    /**
     * <pre>
     *电子围栏进入推送
     * </pre>
     * <p>
     * TYPE_RANGE_ENTER = 16;
     */
    public static final int TYPE_RANGE_ENTER_VALUE = 16;
    /**
     * <pre>
     *电量低通知家长
     * </pre>
     * <p>
     * TYPE_ELECTRIC = 17;
     */
    public static final int TYPE_ELECTRIC_VALUE = 17;
    /**
     * <pre>
     *自定义通知（比如安全围栏等，通过zz_code来区分）
     * </pre>
     * <p>
     * TYPE_CUSTOM_NOTIFY = 10000;
     */
    public static final int TYPE_CUSTOM_NOTIFY_VALUE = 10000;
    /**
     * <pre>
     *设备解绑
     * </pre>
     * <p>
     * TYPE_UNBOUND = 19;
     */
    public static final int TYPE_UNBOUND_VALUE = 19;
    /**
     * <pre>
     *静默状态
     * </pre>
     * <p>
     * TYPE_STATE_STATIC = 20;
     */
    public static final int TYPE_STATE_STATIC_VALUE = 20;
    /**
     * <pre>
     *手机余额不足
     * </pre>
     * <p>
     * TYPE_PHONE_MONEY = 21;
     */
    public static final int TYPE_PHONE_MONEY_VALUE = 21;
    /**
     * <pre>
     *管理员同意关注家长
     * </pre>
     * <p>
     * TYPE_ADMIN_AGREE_ATTENTION = 22;
     */
    public static final int TYPE_ADMIN_AGREE_ATTENTION_VALUE = 22;
    /**
     * <pre>
     *管理员拒绝关注家长
     * </pre>
     * <p>
     * TYPE_ADMIN_REFUSE_ATTENTION = 23;
     */
    public static final int TYPE_ADMIN_REFUSE_ATTENTION_VALUE = 23;
    /**
     * <pre>
     *运动状态
     * </pre>
     * <p>
     * TYPE_STATE_MOVMENT = 24;
     */
    public static final int TYPE_STATE_MOVMENT_VALUE = 24;
    /**
     * <pre>
     *唤醒
     * </pre>
     * <p>
     * TYPE_CALL_POSITION = 25;
     */
    public static final int TYPE_CALL_POSITION_VALUE = 25;
    /**
     * <pre>
     *关机推送
     * </pre>
     * <p>
     * TYPE_POWEROFF_POSITION = 26;
     */
    public static final int TYPE_POWEROFF_POSITION_VALUE = 26;
    /**
     * <pre>
     *开机推送，算是获得控制权
     * </pre>
     * <p>
     * TYPE_GET_FRIEND = 27;
     */
    public static final int TYPE_GET_FRIEND_VALUE = 27;
    /**
     * <pre>
     *重要通知
     * </pre>
     * <p>
     * TYPE_IMPORTANT_NOTICE = 28;
     */
    public static final int TYPE_IMPORTANT_NOTICE_VALUE = 28;
    /**
     * <pre>
     *被管理员删除关注
     * </pre>
     * <p>
     * TYPE_ADMIN_DELTE = 29;
     */
    public static final int TYPE_ADMIN_DELTE_VALUE = 29;
    /**
     * <pre>
     *实名认证
     * </pre>
     * <p>
     * TYPE_REAL_NAME_AUTHENTICATION = 35;
     */
    public static final int TYPE_REAL_NAME_AUTHENTICATION_VALUE = 35;
    /**
     * <pre>
     *邀请视频
     * </pre>
     * <p>
     * TYPE_INVITE_VIDEO = 50;
     */
    public static final int TYPE_INVITE_VIDEO_VALUE = 50;
    /**
     * <pre>
     *取消视频
     * </pre>
     * <p>
     * TYPE_CANCEL_VIDEO = 51;
     */
    public static final int TYPE_CANCEL_VIDEO_VALUE = 51;
    /**
     * <pre>
     *看一看拍照
     * </pre>
     * <p>
     * TYPE_TAKEPIC = 52;
     */
    public static final int TYPE_TAKEPIC_VALUE = 52;
    /**
     * <pre>
     *防拆推送
     * </pre>
     * <p>
     * TYPE_FALL_OFF = 53;
     */
    public static final int TYPE_FALL_OFF_VALUE = 53;
    /**
     * <pre>
     *邀请语音
     * </pre>
     * <p>
     * TYPE_INVITE_VOICE = 55;
     */
    public static final int TYPE_INVITE_VOICE_VALUE = 55;
    /**
     * <pre>
     *取消语音
     * </pre>
     * <p>
     * TYPE_CANCEL_VOICE = 56;
     */
    public static final int TYPE_CANCEL_VOICE_VALUE = 56;
    /**
     * <pre>
     *开启低功耗模式推送家长
     * </pre>
     * <p>
     * TYPE_OPEN_LOW_POWER = 64;
     */
    public static final int TYPE_OPEN_LOW_POWER_VALUE = 64;
    /**
     * <pre>
     *离开低功耗模式推送家长
     * </pre>
     * <p>
     * TYPE_CLOSE_LOW_POWER = 65;
     */
    public static final int TYPE_CLOSE_LOW_POWER_VALUE = 65;
    /**
     * 检测到人的久坐行为
     * <p>
     * TYPE_MSG_DEV_UD_SIT_LONG = 66;
     */
    public static final int TYPE_MSG_DEV_UD_SIT_LONG_VALUE = 66;
    /**
     * 服药提醒
     * <p>
     * TYPE_MSG_DEV_UD_MEDENICE_HINT = 67;
     */
    public static final int TYPE_MSG_DEV_UD_MEDENICE_HINT_VALUE = 67;
    /**
     * 接受设备发送的闹钟警报
     * <p>
     * TYPE_MSG_DEV_UD_ALARM = 68;
     */
    public static final int TYPE_MSG_DEV_UD_ALARM_VALUE = 68;
    /**
     * 告知家人需要重点关注
     * <p>
     * TYPE_MSG_DEV_UD_FALL_ALERT = 69;
     */
    public static final int TYPE_MSG_DEV_UD_FALL_ALERT_VALUE = 69;
    /**
     * 跌倒告警推送
     * <p>
     * TYPE_MSG_FALL_ALERT = 70;
     */
    public static final int TYPE_MSG_FALL_ALERT_VALUE = 70;
    /**
     * 服务器下发四个Sos号码
     * <p>
     * TYPE_MSG_DEV_UD_S0S_NUMBER = 71;
     */
    public static final int TYPE_MSG_DEV_UD_S0S_NUMBER_VALUE = 71;
    /**
     * 服务器下发每天目标脚步数
     * <p>
     * TYPE_MSG_DEV_UD_STEP = 72;
     */
    public static final int TYPE_MSG_DEV_UD_STEP_VALUE = 72;
    /**
     * <pre>
     *邀请Juphoon视频电话
     * </pre>
     * <p>
     * TYPE_INVITE_JUPHOON_VIDEO = 73;
     */
    public static final int TYPE_INVITE_JUPHOON_VIDEO_VALUE = 73;
    /**
     * <pre>
     *取消Juphoon视频电话
     * </pre>
     * <p>
     * TYPE_CANCEL_JUPHOON_VIDEO = 74;
     */
    public static final int TYPE_CANCEL_JUPHOON_VIDEO_VALUE = 74;
    /**
     * Wire value fixed per constant; UNRECOGNIZED carries -1, so a caller that sends getValue()
     * back out will emit -1 for anything it could not decode.
     */
    private final int value;

    /**
     * Enum constructors are implicitly private; new entries must also get a case in forValue, or
     * decoding their value silently yields UNRECOGNIZED.
     */
    PushMessageType(int value) {
        this.value = value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forValue(int)} instead.
     */
    @Deprecated
    public static PushMessageType valueOf(int value) {
        // Same lookup as forValue; it cannot be named valueOf(String) style overload-free, since
        // Enum already defines valueOf(String) and callers passing a literal string pick that one
        // instead.
        return forValue(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static PushMessageType forValue(int value) {
        // Unknown codes, including the gaps in the numbering and negative numbers, fall through to
        // UNRECOGNIZED rather than throwing or returning null, so callers never need a null check
        // but must handle UNRECOGNIZED explicitly.
        switch (value) {
            case 1:
                return TYPE_SYSTEM_MSG;
            case 2:
                return TYPE_CHAT_MSG;
            case 4:
                return TYPE_APPLY_FOLLOW;
            case 5:
                return TYPE_INVITE_FOLLOW;
            case 12:
                return TYPE_CURRENT_POSITION;
            case 13:
                return TYPE_RECORD;
            case 14:
                return TYPE_SOS;
            case 15:
                return TYPE_RANGE_OUT;
            case 16:
                return TYPE_RANGE_ENTER;
            case 17:
                return TYPE_ELECTRIC;
            case 19:
                return TYPE_UNBOUND;
            case 20:
                return TYPE_STATE_STATIC;
            case 21:
                return TYPE_PHONE_MONEY;
            case 22:
                return TYPE_ADMIN_AGREE_ATTENTION;
            case 23:
                return TYPE_ADMIN_REFUSE_ATTENTION;
            case 24:
                return TYPE_STATE_MOVMENT;
            case 25:
                return TYPE_CALL_POSITION;
            case 26:
                return TYPE_POWEROFF_POSITION;
            case 27:
                return TYPE_GET_FRIEND;
            case 28:
                return TYPE_IMPORTANT_NOTICE;
            case 29:
                return TYPE_ADMIN_DELTE;
            case 35:
                return TYPE_REAL_NAME_AUTHENTICATION;
            case 50:
                return TYPE_INVITE_VIDEO;
            case 51:
                return TYPE_CANCEL_VIDEO;
            case 52:
                return TYPE_TAKEPIC;
            case 53:
                return TYPE_FALL_OFF;
            case 55:
                return TYPE_INVITE_VOICE;
            case 56:
                return TYPE_CANCEL_VOICE;
            // The jump from 56 to 64 is intentional numbering; 57-63 decode to UNRECOGNIZED.
            case 64:
                return TYPE_OPEN_LOW_POWER;
            case 65:
                return TYPE_CLOSE_LOW_POWER;
            case 66:
                return TYPE_MSG_DEV_UD_SIT_LONG;
            case 67:
                return TYPE_MSG_DEV_UD_MEDENICE_HINT;
            case 68:
                return TYPE_MSG_DEV_UD_ALARM;
            case 69:
                return TYPE_MSG_DEV_UD_FALL_ALERT;
            case 70:
                return TYPE_MSG_FALL_ALERT;
            case 71:
                return TYPE_MSG_DEV_UD_S0S_NUMBER;
            case 72:
                return TYPE_MSG_DEV_UD_STEP;
            case 73:
                return TYPE_INVITE_JUPHOON_VIDEO;
            case 74:
                return TYPE_CANCEL_JUPHOON_VIDEO;
            case 75:
                return TYPE_NO_POWER;
            case 76:
                return TYPE_TRACK_LOCATION;
            // 10000 is far outside the other codes; it is matched exactly, so nearby values such
            // as 10001 still decode to UNRECOGNIZED.
            case 10000:
                return TYPE_CUSTOM_NOTIFY;
            // Passing -1 also lands here, so forValue(UNRECOGNIZED.getValue()) round-trips to
            // UNRECOGNIZED.
            default:
                return UNRECOGNIZED;
        }
    }

    /**
     * @return The wire value of the corresponding enum entry.
     */
    public final int getValue() {
        // Returns the wire value, not the ordinal; for example TYPE_CUSTOM_NOTIFY gives 10000
        // while its ordinal is 39.
        return value;
    }
}
