/*
 * Holds one reported position for a holder: coordinates, a radius, an address, a date string, an
 * electric value and a location mode. convertToHolderPosition turns it into a HolderPosition. The
 * date is kept as text and is parsed to a timestamp only when getLocationTimeStamp or the
 * conversion asks for it.
 */
package com.vellebex.watch.bean;

import android.text.TextUtils;

import com.vellebex.utils.CommonUtils;
import com.vellebex.watch.database.HolderPosition;

public class HolderPositionDto {
    private long holderId;
    private double longitude;
    private double latitude;
    private String date;
    private int electric;
    /**
     * Becomes the accuracy of the HolderPosition built by convertToHolderPosition.
     */
    private int radius;
    private String address;
    /**
     * Plain int: nothing in this class limits it to GPS, LBS or WIFI, and convertToHolderPosition
     * copies whatever value it holds.
     */
    private int locationMode;
    public static final int GPS = 0;
    public static final int LBS = 1;
    public static final int WIFI = 2;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns -1 when date is null or empty, since TextUtils.isEmpty covers both, so callers can
     * tell a missing date from a parsed time. Any non-empty text goes to
     * CommonUtils.formatDateToTime, and its result is returned unchanged.
     */
    public long getLocationTimeStamp() {
        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        return CommonUtils.formatDateToTime(date);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * The getter is spelled getHolderID and the setter setHolderId; both use the same holderId
     * field.
     */
    public long getHolderID() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    /**
     * Copies position fields into a new HolderPosition, mapping radius to accuracy and the date
     * string to a report time through getLocationTimeStamp, so an empty date becomes -1. holderId
     * is not copied onto the result.
     */
    public HolderPosition convertToHolderPosition() {
        HolderPosition holderPosition = new HolderPosition();
        holderPosition.setLatitude(this.getLatitude());
        holderPosition.setLongitude(this.getLongitude());
        holderPosition.setAccuracy(this.getRadius());
        holderPosition.setAddress(this.getAddress());
        holderPosition.setReportTime(getLocationTimeStamp());
        holderPosition.setLocationMode(getLocationMode());
        holderPosition.setElectric(getElectric());
        return holderPosition;
    }

    @Override
    public String toString() {
        return "HolderPositionDto{" +
                ", holderId=" + holderId +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", date='" + date + '\'' +
                ", electric=" + electric +
                ", address='" + address + '\'' +
                ", locationMode='" + locationMode + '\'' +
                '}';
    }
}
