/*
 * Safety zone as read from the server; only the barrier id can be set, and isHome compares the
 * zone name with the localized home label.
 */
package com.vellebex.watch.bean;

import android.content.Context;

import com.vellebex.watchfamily.R;

import java.io.Serializable;

/**
 * A safety zone of a holder: a named circle around a point, active in the given hours and on the
 * days marked '1' in weekTime.
 */
public class SecurityZoneDTO implements Serializable {

    private String barrierId;
    private String railName;
    private String address;
    /**
     * Start and end hours are kept as the received text; nothing here parses them.
     */
    private String startHours;
    private String endHours;
    private String weekTime;
    private double latitude;
    private double longitude;
    private double radius;

    public String getBarrierId() {
        return barrierId;
    }

    public void setBarrierId(String barrierId) {
        this.barrierId = barrierId;
    }

    public String getRailName() {
        return railName;
    }

    public String getAddress() {
        return address;
    }

    public String getStartHours() {
        return startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public String getWeekTime() {
        return weekTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * A zone counts as home when it carries the home name offered in the zone name dialog.
     */
    public boolean isHome(Context context) {
        // Delegates to the static form, passing this zone's own name.
        return isHome(context, railName);
    }

    public static boolean isHome(Context context, String railName) {
        // Calling equals on the resource string makes a null railName return false; the match is
        // exact and uses the current locale, so a zone named in another language does not count as
        // home.
        return context.getString(R.string.sec_home).equals(railName);
    }
}
