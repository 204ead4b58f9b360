/*
 * Holds one sit-long reminder setting for a member and holder: two "HH:mm-HH:mm" ranges, a repeat
 * pattern, a frequency and an on/off status. The two convert methods rewrite a range between
 * 24-hour and 12-hour form. Each first tests the string against a regex and returns it unchanged
 * when it does not match. Neither method changes amSec or pmSec, so callers pass a string in and
 * store the result themselves.
 */
package com.vellebex.watch.bean;

import com.vellebex.utils.StringUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 久坐提醒的设置类
 * 1. 时间段
 * 2. 重复
 * 3. 频率
 * 4. 状态
 */
public class SitLongBean {
    private long memberId;
    private long holderId;
    private String amSec;
    private String pmSec;
    private String repeatExpression;
    private boolean status;
    private int frequency;

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public String getAmSec() {
        return amSec;
    }

    public void setAmSec(String amSec) {
        this.amSec = amSec;
    }

    public String getPmSec() {
        return pmSec;
    }

    public void setPmSec(String pmSec) {
        this.pmSec = pmSec;
    }

    public String getRepeatExpression() {
        return repeatExpression;
    }

    public void setRepeatExpression(String repeatExpression) {
        this.repeatExpression = repeatExpression;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    private boolean is24HourClock(String sec) {
        if (StringUtil.isEmpty(sec)) {
            return false;
        }
        // Accepts start hours 00-23 and end hours 00-24 with two-digit minutes, so "12:00-24:00"
        // matches. The Pattern is compiled anew on each call.
        Pattern pattern = Pattern.compile("^(([0-1][0-9])|2[0-3]):[0-5][0-9]-(([0-1][0-9])|2[0-4]):[0-5][0-9]$");
        Matcher matcher = pattern.matcher(sec);
        return matcher.matches();
    }

    private boolean is12HourClock(String sec) {
        if (StringUtil.isEmpty(sec)) {
            return false;
        }
        // Accepts hours 00-12 at both ends, so a range such as "08:00-10:00" passes both this test
        // and the 24-hour one.
        Pattern pattern = Pattern.compile("^(0[0-9]|1[0-2]):[0-5][0-9]-(0[0-9]|1[0-2]):[0-5][0-9]$");
        Matcher matcher = pattern.matcher(sec);
        return matcher.matches();
    }

    /**
     * Subtracts 12 from each hour of 12 or more and pads the result below 10 with a leading zero;
     * hours below 12 keep their original text. Example: "13:30-24:00" becomes "01:30-12:00".
     */
    public String convertTo12HourClock(String sec) {
        if (is24HourClock(sec)) {
            StringBuilder sb = new StringBuilder();
            String[] temp = sec.split("-");
            int startHour = Integer.valueOf(temp[0].split(":")[0]);
            int endHour = Integer.valueOf(temp[1].split(":")[0]);
            if (startHour >= 12) {
                startHour = startHour - 12;
                sb.append(startHour < 10 ? String.format(Locale.getDefault(), "0%d", startHour) : startHour);
                sb.append(":");
                sb.append(temp[0].split(":")[1]);
            } else {
                sb.append(temp[0]);
            }
            sb.append("-");
            if (endHour >= 12) {
                endHour = endHour - 12;
                sb.append(endHour < 10 ? String.format(Locale.getDefault(), "0%d", endHour) : endHour);
                sb.append(":");
                sb.append(temp[1].split(":")[1]);
            } else {
                sb.append(temp[1]);
            }
            sec = sb.toString();
        }
        return sec;
    }

    /**
     * Adds 12 to both hours whenever the range fits the 12-hour pattern, whatever the hours are.
     * Example: "01:30-06:00" becomes "13:30-18:00", and "00:00-12:00" becomes "12:00-24:00".
     */
    public String convertTo24HourClock(String sec) {
        if (is12HourClock(sec)) {
            String[] temp = sec.split("-");
            int startHour = Integer.valueOf(temp[0].split(":")[0]);
            int endHour = Integer.valueOf(temp[1].split(":")[0]);
            sec = String.valueOf(startHour + 12) + ':' + temp[0].split(":")[1] +
                    '-' + String.valueOf(endHour + 12) + ':' + temp[1].split(":")[1];
        }
        return sec;

    }
}
