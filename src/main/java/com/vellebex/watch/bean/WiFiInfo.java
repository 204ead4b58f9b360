/*
 * Describes one WiFi network by SSID, MAC, signal level, password and an open flag. An instance is
 * built from an Android ScanResult, from explicit values, or empty. Instances sort strongest
 * signal first and count as equal, with matching hash codes, when their SSIDs match, so a hash set
 * keeps one entry per SSID. The info method turns the object into a JSONObject through JsonUtil.
 */
package com.vellebex.watch.bean;

import android.net.wifi.ScanResult;

import com.vellebex.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class WiFiInfo implements Serializable, Comparable<WiFiInfo> {
    public static final String WIFI_AUTH_OPEN = "";
    public static final String WIFI_AUTH_ROAM = "[ESS]";

    private static final long serialVersionUID = 3285610389356325520L;

    private long wifiId;
    private String ssid;
    private String mac;
    private int signalLevel;
    private String password;
    /**
     * True by default, so the no-argument constructor yields an open network until setOpen changes
     * it.
     */
    private boolean open = true;

    public WiFiInfo() {
    }

    public WiFiInfo(ScanResult result) {
        this.mac = result.BSSID;
        this.signalLevel = result.level;
        this.ssid = result.SSID;
        // The trimmed capabilities string is compared with the two constants. A match marks the
        // network open, and anything else, such as a string listing WPA, marks it secured.
        String cap = result.capabilities.trim();
        if (cap != null && (cap.equals(WIFI_AUTH_OPEN) || cap.equals(WIFI_AUTH_ROAM))) {
            open = true;
        } else {
            open = false;
        }
    }

    public WiFiInfo(String mac, int signalLevel, String ssid, boolean open) {
        this.mac = mac;
        this.signalLevel = signalLevel;
        this.ssid = ssid;
        this.open = open;
    }

    public long getWifiId() {
        return wifiId;
    }

    public void setWifiId(long wifiId) {
        this.wifiId = wifiId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    @Override
    public int compareTo(WiFiInfo another) {
        // Subtracts this level from the other's, giving descending order. With levels -50 and -70,
        // the -50 entry sorts first.
        return another.signalLevel - signalLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares SSIDs only, so two scans of one SSID from different MACs are equal. The other
        // object's SSID must be non-null, since equals is called on it.
        return o instanceof WiFiInfo && ((WiFiInfo) o).getSsid().equals(this.getSsid());
    }

    @Override
    public int hashCode() {
        // The hash is built from the SSID only, matching equals.
        return ssid == null ? 0 : ssid.hashCode();
    }

    public JSONObject info() {
        JSONObject result = new JSONObject();
        try {
            // Any exception from JsonUtil is swallowed, and the empty JSONObject made above is
            // returned instead.
            result = JsonUtil.fromObject(this);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public String toString() {
        return "WiFiInfo{" +
                "wifiId=" + wifiId +
                ", ssid='" + ssid + '\'' +
                ", mac='" + mac + '\'' +
                ", signalLevel=" + signalLevel +
                ", password='" + password + '\'' +
                ", open=" + open +
                '}';
    }
}
