/*
 * Read-only family number of a feature phone with its name, relation, origin and SOS slot;
 * Serializable.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * A family number of a feature phone; sort 1 or 2 marks an SOS slot, 0 none.
 */
public class SOSNumberDTO implements Serializable {

    private long familyNumberId;
    private String mobile;
    private String name;
    private String relation;
    private int origin;
    /**
     * An int here, unlike HolderMembersForBaby2, where sort is the text "1" or "2".
     */
    private int sort;

    public long getFamilyNumberId() {
        return familyNumberId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public int getOrigin() {
        return origin;
    }

    public int getSort() {
        return sort;
    }
}
