/*
 * Serializable picture record whose server fields have getters only, while selected is the one
 * mutable field, kept locally for choose mode.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * A picture the watch took; selected marks it in the choose mode.
 */
public class DayPictureBean implements Serializable {

    private String fileId;
    private String url;
    private String thumbnailUrl;
    private long uploadTime;
    /**
     * Starts as false; setSelected changes it for each item, and it travels with the object when
     * serialized.
     */
    private boolean selected;

    public String getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
