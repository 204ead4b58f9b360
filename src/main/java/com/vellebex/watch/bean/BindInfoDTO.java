/*
 * Read-only holder with getters only; nothing here sets the fields, so any left unset stay 0 or
 * false.
 */
package com.vellebex.watch.bean;

/**
 * Result of binding a watch by its code: the holder id, whether this account became its admin and
 * the device type.
 */
public class BindInfoDTO {

    private long id;
    private boolean admin;
    private int deviceType;

    public long getId() {
        return id;
    }

    public boolean isAdmin() {
        return admin;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
