/*
 * Holds one holder's home-page snapshot as plain get/set pairs that store any value unchecked,
 * including a null address. The location part (coordinates, radius, mode, timestamp, address,
 * electric and onlineStatus) can be turned into a HolderPosition by convertToHolderPosition, which
 * links this transfer object to the database package. The step, calory, distance, rank and
 * locationOff values are kept only here.
 */
package com.vellebex.watch.bean;

import com.vellebex.watch.database.HolderPosition;

public class HomepageInfoDTO {
    private long holderId;
    private double longitude;
    private double latitude;
    /**
     * Kept as a raw int code; no values are checked or named here.
     */
    private int locationMode;
    /**
     * A long timestamp whose unit is not fixed here; it is copied unchanged into the
     * HolderPosition reportTime.
     */
    private long locationTimeStamp;
    private int electric;
    private String address;
    private int stepValue;
    private int calory;
    private int distance;
    /**
     * Passed on as the HolderPosition accuracy; HolderPosition has no field called radius.
     */
    private int radius;
    private int rank;
    private int onlineStatus;
    private int locationOff;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public long getLocationTimeStamp() {
        return locationTimeStamp;
    }

    public void setLocationTimeStamp(long locationTimeStamp) {
        this.locationTimeStamp = locationTimeStamp;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public int getCalory() {
        return calory;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getLocationOff() {
        return locationOff;
    }

    public void setLocationOff(int locationOff) {
        this.locationOff = locationOff;
    }

    /**
     * Builds a fresh HolderPosition on every call, so changing the result never touches this
     * object. Three fields change names on the way: radius becomes accuracy, locationTimeStamp
     * becomes reportTime and onlineStatus becomes state. Fields not set here keep whatever the
     * HolderPosition constructor gives them.
     */
    public HolderPosition convertToHolderPosition() {
        HolderPosition holderPosition = new HolderPosition();
        holderPosition.setHolderId(this.getHolderId());
        holderPosition.setLatitude(this.getLatitude());
        holderPosition.setLongitude(this.getLongitude());
        holderPosition.setAccuracy(this.getRadius());
        holderPosition.setAddress(this.getAddress());
        holderPosition.setReportTime(this.getLocationTimeStamp());
        holderPosition.setLocationMode(this.getLocationMode());
        holderPosition.setElectric(this.getElectric());
        holderPosition.setState(this.getOnlineStatus());
        return holderPosition;
    }

    @Override
    public String toString() {
        // Prints onlineStatus under the label state, the name it takes in HolderPosition.
        return "HomepageInfoDTO{" +
                "holderId=" + holderId +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", locationMode=" + locationMode +
                ", locationTimeStamp=" + locationTimeStamp +
                ", electric=" + electric +
                ", address='" + address + '\'' +
                ", stepValue=" + stepValue +
                ", calory=" + calory +
                ", distance=" + distance +
                ", radius=" + radius +
                ", rank=" + rank +
                ", state=" + onlineStatus +
                '}';
    }
}
