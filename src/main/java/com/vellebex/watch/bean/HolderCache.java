package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * 手表缓存信息.
 */
public class HolderCache implements Serializable {

    /**
     * Fixed so serialized instances stay readable while fields are compatible; changing fields
     * without care breaks reading stored caches.
     */
    private static final long serialVersionUID = -808958295168172241L;

    /** 位置接口访问时间. */
    private long lastLocationTime = 0;

    /** 手表相册最后访问时间. */
    private long lastViewTime = 0;

    /** 手表相册文件更新数. */
    private int fileUpdateNum = 0;

    /** 今天步数. */
    private int todayStepValue = 0;

    /** 手表计步排名. */
    private int stepRank = 0;

    /** 推荐壁纸列表. */
    private String[] recommendPicList;

    /**
     * Gets the last location time.
     * 
     * @return the last location time
     */
    public long getLastLocationTime() {
        return lastLocationTime;
    }

    /**
     * Sets the last location time.
     * 
     * @param lastLocationTime the new last location time
     */
    public void setLastLocationTime(long lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    /**
     * Gets the last view time.
     * 
     * @return the last view time
     */
    public long getLastViewTime() {
        return lastViewTime;
    }

    /**
     * Sets the last view time.
     * 
     * @param lastViewTime the new last view time
     */
    public void setLastViewTime(long lastViewTime) {
        this.lastViewTime = lastViewTime;
    }

    /**
     * 得到文件更新数.
     *
     * @return the file update num
     */
    public int getFileUpdateNum() {
        return fileUpdateNum;
    }

    /**
     * 设置文件更新数.
     *
     * @param fileUpdateNum the new file update num
     */
    public void setFileUpdateNum(int fileUpdateNum) {
        this.fileUpdateNum = fileUpdateNum;
    }

    /**
     * 得到推荐壁纸列表.
     *
     * @return the recommend pic list
     */
    public String[] getRecommendPicList() {
        // Returns the stored array itself, not a copy.
        return recommendPicList;
    }

    /**
     * 设置推荐壁纸列表.
     *
     * @param recommendPicList the new recommend pic list
     */
    public void setRecommendPicList(String[] recommendPicList) {
        this.recommendPicList = recommendPicList;
    }

    /**
     * Gets the today step value.
     * 
     * @return the today step value
     */
    public int getTodayStepValue() {
        return todayStepValue;
    }

    /**
     * Sets the today step value.
     * 
     * @param todayStepValue the new today step value
     */
    public void setTodayStepValue(int todayStepValue) {
        this.todayStepValue = todayStepValue;
    }

    /**
     * Gets the step rank.
     * 
     * @return the step rank
     */
    public int getStepRank() {
        return stepRank;
    }

    /**
     * Sets the step rank.
     * 
     * @param stepRank the new step rank
     */
    public void setStepRank(int stepRank) {
        this.stepRank = stepRank;
    }

    @Override
    public String toString() {
        // recommendPicList is concatenated directly, so only the array's identity shows, not its
        // contents.
        return "HolderCache{" + "lastLocationTime=" + lastLocationTime + ", lastViewTime=" + lastViewTime + ", fileUpdateNum=" + fileUpdateNum + ", recommendPicList="
                + recommendPicList + ", todayStepValue=" + todayStepValue + ", stepRank=" + stepRank + '}';
    }
}
