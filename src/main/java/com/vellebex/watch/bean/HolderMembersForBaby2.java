/*
 * Family number of a holder as the server returns it, with setters only for the fields a user
 * edits (name, mobile, email, type, photo flag and local photo path); the id, origin, sort and
 * photoUrl stay read-only.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * A family number of a holder (v2): type 0 is an e-mail contact, 1 a phone contact; sort "1" or
 * "2" marks the SOS numbers. photoPath is a local picture to upload.
 */
public class HolderMembersForBaby2 implements Serializable {

    /**
     * Server-side id of the number; there is no setter, so a newly built entry keeps the default
     * 0.
     */
    private long familyNumberId;
    private int photoFlag;
    private int type;
    private int origin;
    /**
     * Held as text, so compare it with the strings "1" and "2", not with ints.
     */
    private String sort;
    private String name;
    private String mobile;
    private String email;
    private String photoUrl;
    /**
     * Separate from photoUrl: this is a local file picked for upload, while photoUrl is the
     * address of the stored picture.
     */
    private String photoPath;

    public long getFamilyNumberId() {
        return familyNumberId;
    }

    public int getPhotoFlag() {
        return photoFlag;
    }

    public void setPhotoFlag(int photoFlag) {
        this.photoFlag = photoFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrigin() {
        return origin;
    }

    public String getSort() {
        return sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
