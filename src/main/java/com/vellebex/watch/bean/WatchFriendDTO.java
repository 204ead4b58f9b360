/*
 * Friend that a watch has made with another watch, holding the chat ids, the friend's mobile and
 * nickname; nick and photoFlag can be changed locally.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * A friend that the watch made with another watch.
 */
public class WatchFriendDTO implements Serializable {

    /**
     * Chat ids of this watch and of the friend; both are read-only.
     */
    private String imUserID;
    private String imFriendID;
    private String mobile;
    private String nick;
    private int photoFlag;

    public String getImUserID() {
        return imUserID;
    }

    public String getImFriendID() {
        return imFriendID;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(int photoFlag) {
        this.photoFlag = photoFlag;
    }
}
