package com.vellebex.watch.bean;

import java.util.ArrayList;

/**
 * 手表相册.
 */
public class HolderAlbumDTO {

    /** 手表编号. */
    private long holderId;

    /** 某一天. */
    private String day;

    /** 文件列表. */
    private ArrayList<DayPictureBean> fileList;

    /** 当天文件数. */
    private int dayNum;

    /** 当天更多标识. */
    private int dayMoreFlag;

    /** 是否点赞. */
    private boolean isUpvote;

    /** Instantiates a new holder album dto. */
    public HolderAlbumDTO() {

    }

    /**
     * Gets the holder id.
     * 
     * @return the holder id
     */
    public long getHolderId() {
        // Defaults to 0 until set.
        return holderId;
    }

    /**
     * Sets the holder id.
     * 
     * @param holderId the new holder id
     */
    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    /**
     * Gets the day.
     * 
     * @return the day
     */
    public String getDay() {
        return day;
    }

    /**
     * Sets the day.
     * 
     * @param day the new day
     */
    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Gets the file list.
     * 
     * @return the file list
     */
    public ArrayList<DayPictureBean> getFileList() {
        return fileList;
    }

    /**
     * Sets the file list.
     * 
     * @param fileList the new file list
     */
    public void setFileList(ArrayList<DayPictureBean> fileList) {
        // The list is stored as given, not copied, so later changes by the caller show through
        // this object.
        this.fileList = fileList;
    }

    /**
     * Gets the day num.
     * 
     * @return the day num
     */
    public int getDayNum() {
        // Kept as its own count and not derived from fileList, so the two can differ.
        return dayNum;
    }

    /**
     * Sets the day num.
     * 
     * @param dayNum the new day num
     */
    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    /**
     * Gets the day more flag.
     * 
     * @return the day more flag
     */
    public int getDayMoreFlag() {
        return dayMoreFlag;
    }

    /**
     * Sets the day more flag.
     * 
     * @param dayMoreFlag the new day more flag
     */
    public void setDayMoreFlag(int dayMoreFlag) {
        this.dayMoreFlag = dayMoreFlag;
    }

    /**
     * Gets the checks if is upvote.
     * 
     * @return the checks if is upvote
     */
    public boolean isUpvote() {
        // Named isUpvote without the usual get prefix, so bean tools see the property as "upvote".
        return isUpvote;
    }

    /**
     * Sets the upvote.
     * 
     * @param isUpvote the new upvote
     */
    public void setUpvote(boolean isUpvote) {
        this.isUpvote = isUpvote;
    }

    @Override
    public String toString() {
        // fileList prints through each DayPictureBean's own toString, or as null when unset.
        return "HolderAlbumDTO{" + "holderId=" + holderId + ", day='" + day + '\'' + ", fileList=" + fileList + ", dayNum=" + dayNum + ", dayMoreFlag=" + dayMoreFlag
                + ", isUpvote=" + isUpvote + '}';
    }
}
