/*
 * Read-only time zone entry; it shares its simple name with java.util.TimeZone.
 */
package com.vellebex.watch.bean;

/**
 * A time zone the watch offers; name is the label shown and sent back, such as "Name (UTC+8)".
 */
public class TimeZone {

    private String name;

    public String getName() {
        return name;
    }
}
