/*
 * Holds a time-range reminder setting for a member and holder, with default ranges of
 * "00:00-12:00" and "12:00-24:00", frequency 3 and the reminder off. Its convert methods work as
 * in SitLongBean: each tests the "HH:mm-HH:mm" string with a regex, rewrites the hours and returns
 * any non-matching string unchanged. They never touch the fields, so callers convert amSec or
 * pmSec and set the result back.
 */
package com.vellebex.watch.bean;

import com.vellebex.utils.StringUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间段提醒的设置类
 * 1. 时间段
 * 2. 重复
 * 3. 频率
 * 4. 状态
 */
public class TimeRangeSetting {
    private long memberId;
    private long holderId;
    /**
     * Together the default ranges span 00:00 to 24:00. The end hour 24 is allowed only by the
     * 24-hour pattern.
     */
    private String amSec = "00:00-12:00";
    private String pmSec = "12:00-24:00";
    /**
     * Seven characters, all 1. MedeniceInfoDTO treats "0000000" as the no-repeat case of the same
     * kind of string.
     */
    private String repeatExpression = "1111111";
    private int frequency = 3;
    private boolean status = false;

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

    public boolean getStatus() {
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

    /**
     * Adds 12 to both hours of any string that matches the 12-hour pattern. The default amSec
     * "00:00-12:00" becomes "12:00-24:00", the default pmSec.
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

    /**
     * Takes 12 off each hour of 12 or more and pads results below 10 with a leading zero. The
     * default amSec "00:00-12:00" becomes "00:00-00:00", and the default pmSec "12:00-24:00"
     * becomes "00:00-12:00".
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

    private boolean is24HourClock(String sec) {
        if (StringUtil.isEmpty(sec)) {
            return false;
        }
        // Start hour 00-23, end hour 00-24, and two-digit minutes; the Pattern is compiled on
        // every call.
        Pattern pattern = Pattern.compile("^(([0-1][0-9])|2[0-3]):[0-5][0-9]-(([0-1][0-9])|2[0-4]):[0-5][0-9]$");
        Matcher matcher = pattern.matcher(sec);
        return matcher.matches();
    }

    private boolean is12HourClock(String sec) {
        if (StringUtil.isEmpty(sec)) {
            return false;
        }
        // Hours 00-12 at both ends, so a string with both hours under 12 matches here and in the
        // 24-hour pattern.
        Pattern pattern = Pattern.compile("^(0[0-9]|1[0-2]):[0-5][0-9]-(0[0-9]|1[0-2]):[0-5][0-9]$");
        Matcher matcher = pattern.matcher(sec);
        return matcher.matches();
    }

    @Override
    public String toString() {
        return "TimeRangeSetting{" +
                "memberId=" + memberId +
                ", holderId=" + holderId +
                ", amSec='" + amSec + '\'' +
                ", pmSec='" + pmSec + '\'' +
                ", repeatExpression='" + repeatExpression + '\'' +
                ", status=" + status +
                '}';
    }
}
