/*
 * Serializable chat message record with plain getters and setters; the int fields msgType and
 * state are turned into ChatMessageType and MessageState on request, and MessageDetail, also
 * Serializable, holds the structured content, so the whole message serializes together.
 */
package com.vellebex.watch.bean;

import com.vellebex.watch.constants.ChatMessageType;
import com.vellebex.watch.constants.MessageState;

import java.io.Serializable;

/**
 * A chat message between the account and a holder. msgType holds a ChatMessageType value and state
 * a MessageState value; messageId is the server's id of a stored message, msgId the id the server
 * gives a message just sent.
 */
public class ChatMsgDTO implements Serializable {

    private int id;
    private int direction;
    private int state;
    private int length;
    private int msgType;
    private long msgTime;
    /**
     * Read-only here: there is no setter, so it stays 0 unless it is set by other means.
     */
    private long msgId;
    /**
     * Kept as text, although setMessageId takes a long.
     */
    private String messageId;
    private String path;
    private String url;
    private String msg;
    private String from;
    private String to;
    private MessageDetail detail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public MessageState getMsgState() {
        // Converts from the stored int on each call, so a state set through setState shows here at
        // once.
        return MessageState.forNumber(state);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public ChatMessageType getChatMsgType() {
        // Like getMsgState, it looks the type up from msgType on each call through
        // ChatMessageType.forValue.
        return ChatMessageType.forValue(msgType);
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMessageId() {
        // Null until setMessageId is called.
        return messageId;
    }

    public void setMessageId(long messageId) {
        // Stores the decimal string of the long, so setMessageId(12345) makes getMessageId return
        // "12345".
        this.messageId = String.valueOf(messageId);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public MessageDetail getDetail() {
        return detail;
    }

    public void setDetail(MessageDetail detail) {
        // Stores the reference, not a copy, so later changes to the detail show in this message.
        this.detail = detail;
    }

    /**
     * The content of a position, fence or notice message, read from the message text.
     */
    public static class MessageDetail implements Serializable {

        /**
         * The coordinates and reportTime are plain numbers; this class does not check their range.
         */
        private double latitude;
        private double longitude;
        private long reportTime;
        private String address;
        private String title;
        private String content;
        private String url;
        private boolean target;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public long getReportTime() {
            return reportTime;
        }

        public void setReportTime(long reportTime) {
            this.reportTime = reportTime;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isTarget() {
            return target;
        }

        public void setTarget(boolean target) {
            this.target = target;
        }
    }
}
