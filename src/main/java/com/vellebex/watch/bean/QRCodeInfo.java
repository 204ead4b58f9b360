/*
 * Read-only bind code and IMEI taken from a holder's QR code answer.
 */
package com.vellebex.watch.bean;

/**
 * The bind code and IMEI that a holder's QR code carries.
 */
public class QRCodeInfo {

    private String bindCode;
    private String imei;

    public String getBindCode() {
        return bindCode;
    }

    public String getImei() {
        return imei;
    }
}
