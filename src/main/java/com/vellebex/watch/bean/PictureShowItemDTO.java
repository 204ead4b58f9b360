/*
 * Picture in the shared picture space: its owner's avatar, name and age, its title and
 * description, and the view and vote counters; Serializable, and read-only except for zanNum.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * A picture shared to the picture space, with its owner and counters.
 */
public class PictureShowItemDTO implements Serializable {

    private long paipaiId;
    private String fileId;
    private String url;
    private String thumbnailUrl;
    private String avatar;
    private String name;
    private String title;
    private String desc;
    private int age;
    private int viewNum;
    private int zanNum;
    /**
     * Whether the current account has voted on the picture; setZanNum changes the count but never
     * touches this flag.
     */
    private boolean upvote;
    private boolean spaceAdmin;

    public long getPaipaiId() {
        return paipaiId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getAge() {
        return age;
    }

    public int getViewNum() {
        return viewNum;
    }

    public int getZanNum() {
        return zanNum;
    }

    /**
     * The only setter, so a local change of the count leaves upvote as it was; keep the two in
     * step when toggling a vote.
     */
    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public boolean isUpvote() {
        return upvote;
    }

    public boolean isSpaceAdmin() {
        return spaceAdmin;
    }
}
