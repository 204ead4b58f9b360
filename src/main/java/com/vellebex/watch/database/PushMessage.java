/*
 * Database row for a holder's push or system message, mapped by the xUtils db annotations to the
 * table push_message. The int type is stored as received and turned into a PushMessageType on
 * every getType call. equals and hashCode use only type and messageId, so the auto id and the
 * other columns don't affect set or map lookups. compareTo sorts by the date text, newest first,
 * and hasDetail and isPushMsg sort a row into the cases that screens open on the map or delete.
 */
package com.vellebex.watch.database;

import com.vellebex.push.PushMsgUtils;
import com.vellebex.watch.constants.PushMessageType;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A push or system message of a holder, one row per message. The type is kept as its wire value,
 * as the server sends it; a message is identified by type and messageId.
 */
@Table(name = PushMessage.TABLE_NAME)
public class PushMessage implements Serializable, Comparable<PushMessage> {

    public static final String TABLE_NAME = "push_message";

    /**
     * Local row id generated by the database; it is not the server's messageId.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * Raw wire value: getType converts it, while getTypeValue returns it unchanged.
     */
    @Column(name = "type")
    private int type;
    @Column(name = "message_id")
    private long messageId;
    @Column(name = "holder_id")
    private long holderId;
    @Column(name = "member_id")
    private long memberId;
    @Column(name = "admin_id")
    private long adminId;
    /**
     * 申请状态：-1 拒绝，0 待处理，1 同意
     */
    @Column(name = "state")
    private int state;
    /**
     * 0 未读，1 已读
     */
    @Column(name = "isRead")
    private int isRead;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    @Column(name = "date")
    private String date;
    @Column(name = "name")
    private String name;
    @Column(name = "imei")
    private String imei;
    @Column(name = "sim")
    private String sim;
    @Column(name = "address")
    private String address;
    /**
     * Coordinates are stored as text, not numbers.
     */
    @Column(name = "latitude")
    private String latitude;
    @Column(name = "longitude")
    private String longitude;
    @Column(name = "msg")
    private String msg;
    @Column(name = "remark")
    private String remark;
    @Column(name = "tapeurl")
    private String tapeurl;
    /**
     * Kept apart from tapeurl, which has a setter here but no getter.
     */
    @Column(name = "full_tap_url")
    private String fullTapUrl;
    @Column(name = "admin_mobile")
    private String adminMobile;
    @Column(name = "member_mobile")
    private String memberMobile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Converts on every call; isPushMsg calls it twice.
     */
    public PushMessageType getType() {
        return PushMessageType.forValue(type);
    }

    public int getTypeValue() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getMemberId() {
        return memberId;
    }

    public long getAdminId() {
        return adminId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the int flag, not a boolean, so test it with == 1.
     */
    public int isRead() {
        return isRead;
    }

    public void setRead(int isRead) {
        this.isRead = isRead;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImei() {
        return imei;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTapeurl(String tapeurl) {
        this.tapeurl = tapeurl;
    }

    public String getFullTapUrl() {
        return fullTapUrl;
    }

    public void setFullTapUrl(String fullTapUrl) {
        this.fullTapUrl = fullTapUrl;
    }

    public String getAdminMobile() {
        return adminMobile;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    /**
     * A message that carries a position can be opened on the map.
     */
    public boolean hasDetail() {
        // An empty string passes this check; only a null coordinate rules a row out.
        return latitude != null && longitude != null;
    }

    /**
     * Push messages are the types kept from pushes (deleted as log messages); the others are system
     * messages and the custom notifications, which have delete calls of their own.
     */
    public boolean isPushMsg() {
        // Both tests use the converted type, so a value that forValue maps to TYPE_CUSTOM_NOTIFY
        // is never a push message, even when needSaveMessage accepts it.
        return PushMsgUtils.needSaveMessage(getType()) && getType() != PushMessageType.TYPE_CUSTOM_NOTIFY;
    }

    /**
     * The same message: the same type and message id, as the database tells them apart.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null. Two rows with different ids, dates or holders are still
        // equal when type and messageId match, so a Set keeps only one of them.
        return other instanceof PushMessage && ((PushMessage) other).type == type
                && ((PushMessage) other).messageId == messageId;
    }

    @Override
    public int hashCode() {
        // Folds the long messageId into an int the way Long.hashCode does; for type 2 and
        // messageId 5 the result is 31 * 2 + 5 = 67.
        return 31 * type + (int) (messageId ^ (messageId >>> 32));
    }

    /**
     * Newest first, by the date text.
     */
    @Override
    public int compareTo(PushMessage other) {
        // Compares other with this, which reverses the natural order; with the yyyy-MM-dd HH:mm:ss
        // format, text order matches time order, so later messages sort first. String.valueOf
        // turns a null date into the text "null".
        return String.valueOf(other.date).compareTo(String.valueOf(date));
    }
}
