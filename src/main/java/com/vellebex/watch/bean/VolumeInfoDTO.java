/*
 * Serializable volume setting: an id, a volume level, start and end time strings, a repeat pattern
 * and an on/off status.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * 音量
 */

public class VolumeInfoDTO implements Serializable {
    /**
     * Bounds of the volume level. setVolumeValue stores its argument unchanged, so callers keep
     * values between these bounds.
     */
    public static final int MAX_VALUE = 7;
    public static final int MIN_VALUE = 0;


    private long id;
    /**
     * Starts at 7, the same as MAX_VALUE.
     */
    private int volumeNum = 7;
    private String startTime;
    private String endTime;
    private String repeatExpression;
    private boolean status;

    /**
     * Reads and writes the field id under the name volumeId, just as the volume accessors map
     * volumeValue to volumeNum.
     */
    public long getVolumeId() {
        return id;
    }

    public void setVolumeId(long id) {
        this.id = id;
    }

    public int getVolumeValue() {
        return volumeNum;
    }

    public void setVolumeValue(int volumeValue) {
        this.volumeNum = volumeValue;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRepeatExpression() {
        return repeatExpression;
    }

    public void setRepeatExpression(String repeatExpression) {
        this.repeatExpression = repeatExpression;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Labels the level volumeNum and puts it in quotes, unlike the other numbers.
        return "VolumeInfoDTO{" +
                "volumeId=" + id +
                ", volumeNum='" + volumeNum + "'" +
                ", startTime='" + startTime + "'" +
                ",endTime='" + endTime + "'" +
                ", repeatExpression='" + repeatExpression + '\'' +
                ", status=" + status +
                '}';
    }
}
