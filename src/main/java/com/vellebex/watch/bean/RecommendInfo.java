/*
 * Serializable holder of a holder id, a file update count and an array of file strings. The array
 * is stored and returned as the same reference.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

public class RecommendInfo implements Serializable {

    private static final long serialVersionUID = 5205725209997933527L;

    private long holderId;

    private int fileUpdateNum;

    private String[] fileList;

    public long getHolderId() {
        return holderId;
    }

    /**
     * Spelled with a capital ID, unlike the getter getHolderId.
     */
    public void setHolderID(long holderId) {
        this.holderId = holderId;
    }

    public int getFileUpdateNum() {
        return fileUpdateNum;
    }

    public void setFileUpdateNum(int fileUpdateNum) {
        this.fileUpdateNum = fileUpdateNum;
    }

    public String[] getFileList() {
        return fileList;
    }

    public void setFileList(String[] fileList) {
        this.fileList = fileList;
    }
}
