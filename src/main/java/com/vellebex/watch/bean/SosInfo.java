/*
 * Serializable pair of an SOS phone string and an int holder id, where the other beans use long
 * ids.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

public class SosInfo implements Serializable {
    private int holderId;
    private String sosPhone;

    public int getHolderId() {
        return holderId;
    }

    public void setHolderId(int holderId) {
        this.holderId = holderId;
    }

    public String getSosPhone() {
        return sosPhone;
    }

    public void setSosPhone(String sosPhone) {
        this.sosPhone = sosPhone;
    }
}
