/*
 * Defines a chat message row for an xUtils database table, with the column names kept as constants
 * and Lombok supplying the accessors. A Builder gathers values in caller-friendly types, a
 * MessageState and a boolean read flag. Its build call then runs the protected constructor, which
 * turns those values into the int codes that are stored. The no-argument constructor is left for
 * the database layer to fill rows directly.
 */
package com.vellebex.watch.database;

import com.vellebex.watch.constants.MessageState;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户聊天消息的对象
 */
@lombok.Data
@Table(name = ChatMessage.TABLE_NAME)
public class ChatMessage implements Serializable {

    public static final String TABLE_NAME = "chat_message";
    /**
     * 表列id
     */
    public static final String C_ID = "_id";
    /**
     * Push消息的唯一ID
     */
    public static final String C_MESSAGE_ID = "message_id";
    /**
     * 聊天消息归属人ID（uid）
     */
    public static final String C_HOLDER_ID = "holder_id";

    /**
     * from用户ID
     */
    public static final String C_FROM_UID = "fuid";
    /**
     * to用户ID
     */
    public static final String C_TO_UID = "tuid";
    /**
     * 消息类型，发送or接收
     */
    public static final String C_TYPE = "type";
    /**
     * Push消息的类型
     */
    public static final String C_MSG_TYPE = "msg_type";
    /**
     * Push消息体
     */
    public static final String C_MSG_BODY = "msgBody";
    /**
     * Push消息的时间
     */
    public static final String C_MSG_TIME = "msg_time";

    /**
     * 多媒体，保存的文件路径
     */
    public static final String C_FILE_PATH = "file_path";
    /**
     * 音视频长度
     */
    public static final String C_FILE_LENGTH = "file_length";
    /**
     * 消息的发送状态
     */
    public static final String C_STATE = "state";
    /**
     * 消息的阅读状态，未读、已读
     */
    public static final String C_UNREAD = "unread";

    /**
     * isId marks this as the primary key column. The Builder copies whatever id it holds, which is
     * 0 unless setId was called.
     */
    @Column(name = C_ID,isId = true)
    /**表主键*/
    public long id;

    @Column(name = C_MESSAGE_ID)
    /**Push消息的唯一ID*/
    public long messageId;

    @Column(name = C_HOLDER_ID)
    public long holderId;

    @Column(name = C_FROM_UID)
    public String fuid;

    @Column(name = C_TO_UID)
    public String tuid;

    @Column(name = C_TYPE)
    public int type;

    @Column(name = C_MSG_TYPE)
    public int msgType;


    @Column(name = C_MSG_TIME)
    public long msgTime;

    @Column(name = C_MSG_BODY)
    public String msgBody;

    @Column(name = C_FILE_PATH)
    public String filePath;

    @Column(name = C_FILE_LENGTH)
    public long fileLength;

    /**消息的发送状态*/
    @Column(name = C_STATE)
    public int state;

    @Column(name = C_UNREAD)
    public int unread;

    /**
     * Only the stored value 4 counts as unread. The value 3, and any other value, gives false.
     */
    public boolean isUnRead() {
        return unread == 4;
    }

    /**
     * type is set to 0 explicitly, the same as the int default, so callers that skip setType get
     * 0.
     */
    public static Builder newBuilder() {
        return new Builder().setType(0);
    }

    public static class Builder {

        private long id;
        private long messageId;
        private long holderId;
        private String fuid;
        private String tuid;
        private int type;
        private int msgType;
        private long msgTime;
        private String msgBody;
        private String filePath;
        /**
         * This is an int here, while the entity column is a long. The constructor widens it when
         * copying.
         */
        private int fileLength;
        /**
         * This must be set before build, because the constructor calls getValue on it and a null
         * state would throw a NullPointerException.
         */
        private MessageState state;
        /**
         * It is false by default, which build stores as 3, meaning read.
         */
        private boolean unread;

        public long getId() {
            return id;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public long getMessageId() {
            return messageId;
        }

        public Builder setMessageId(long messageId) {
            this.messageId = messageId;
            return this;
        }

        public long getHolderId() {
            return holderId;
        }

        public Builder setHolderId(long holderId) {
            this.holderId = holderId;
            return this;
        }

        public String getFuid() {
            return fuid;
        }

        public Builder setFuid(String fuid) {
            this.fuid = fuid;
            return this;
        }

        public String getTuid() {
            return tuid;
        }

        public Builder setTuid(String tuid) {
            this.tuid = tuid;
            return this;
        }

        public int getType() {
            return type;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public int getMsgType() {
            return msgType;
        }

        public Builder setMsgType(int msgType) {
            this.msgType = msgType;
            return this;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public Builder setMsgTime(long msgTime) {
            this.msgTime = msgTime;
            return this;
        }

        public String getMsgBody() {
            return msgBody;
        }

        public Builder setMsgBody(String msgBody) {
            this.msgBody = msgBody;
            return this;
        }

        public String getFilePath() {
            return filePath;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public int getFileLength() {
            return fileLength;
        }

        public Builder setFileLength(int fileLength) {
            this.fileLength = fileLength;
            return this;
        }

        public MessageState getState() {
            return state;
        }

        public Builder setState(MessageState state) {
            this.state = state;
            return this;
        }

        /**
         * Inverts the unread flag. The constructor uses this result to choose between 3 and 4.
         */
        public boolean isRead() {
            return !unread;
        }

        /**
         * 设置消息的阅读状态,默认为已读状态
         */
        public Builder setUnread(boolean unread) {
            this.unread = unread;
            return this;
        }

        public ChatMessage build() {
            return new ChatMessage(this);
        }
    }

    public ChatMessage() {
    }

    /**
     * Copies each Builder value through the Lombok setters. For example, setUnread(true) makes
     * isRead false, so unread becomes 4 and isUnRead returns true. With no setUnread call, unread
     * becomes 3.
     */
    protected ChatMessage(Builder builder) {
        setId(builder.getId());
        setMessageId(builder.getMessageId());
        setHolderId(builder.getHolderId());
        setFuid(builder.getFuid());
        setTuid(builder.getTuid());
        setType(builder.getType());
        setMsgType(builder.getMsgType());
        setMsgTime(builder.getMsgTime());
        setMsgBody(builder.getMsgBody());
        setFilePath(builder.getFilePath());
        setFileLength(builder.getFileLength());
        // Stores the enum's numeric value rather than the enum itself, since the column holds an
        // int.
        setState(builder.getState().getValue());
        // 3 = 已读, 4 = 未读
        setUnread(builder.isRead() ? 3 : 4);
    }
}
