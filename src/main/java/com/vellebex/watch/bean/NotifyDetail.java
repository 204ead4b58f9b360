/*
 * Read-only notification held by the server for a holder: its id, time, link, title and content
 * text.
 */
package com.vellebex.watch.bean;

/**
 * A notification that the server keeps for a holder until it is deleted.
 */
public class NotifyDetail {

    /**
     * Identifies this notification on the server.
     */
    private long notifyId;
    private long notifyTime;
    private String notifyUrl;
    private String notifyTitle;
    private String notifyContent;

    public long getNotifyId() {
        return notifyId;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getNotifyContent() {
        return notifyContent;
    }
}
