/*
 * Read-only fall alert setting of a holder, filled from a server answer: an on/off status plus an
 * int level.
 */
package com.vellebex.watch.bean;

/**
 * Fall alert setting of a holder: whether it is on and its sensitivity level.
 */
public class FallAlertBean {

    private int level;
    private boolean status;

    public int getLevel() {
        return level;
    }

    public boolean isStatus() {
        return status;
    }
}
