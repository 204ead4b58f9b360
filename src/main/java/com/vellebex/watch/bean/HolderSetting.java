/*
 * Carries one holder's device settings as plain fields: boolean switches, a frequency, time zone
 * strings, and start and end hour strings. Each is read and written through a getter and setter
 * with no checks or conversion. HolderInfo keeps some of the same settings (frequency,
 * isMoveRemind, staticOpen, startHours, endHours, timeZone), but this class has no method that
 * copies between the two. Its answer is a boolean, whereas HolderInfo stores answer as an int and
 * treats only 1 as auto-answer.
 */
package com.vellebex.watch.bean;

public class HolderSetting {
 private   long holderId;
 private   boolean answer;
 private   boolean callLocation;
 private   boolean electricProtect;
 private   boolean powerOffLocation;
 private   boolean refusePhone;
 private   boolean classTimeProtect;
 private   boolean concernTimeProtect;
 /**
  * Read and written through isLanguageFlag and setLanguageFlag, not through accessors named after
  * the field.
  */
 private   boolean allowSetLang;
 private   boolean disableDial;
 private   boolean deviceOffAlarm;
 private   boolean isMoveRemind;
 private   int frequency;
 /**
  * timeZone and timeZoneId are separate strings; nothing in this class derives one from the other
  * or keeps them in step.
  */
 private   String timeZone;
 private   boolean staticOpen;
 private   String startHours;
 private   String endHours;
 private   String timeZoneId;
 private   boolean forbidVideoCall;
 private   boolean prohibitShutdown;

    /**
     * Integer item flags, separate from the boolean fields: no code in this class ties a flag to a
     * field. The numbering jumps from 6 to 9, so 7 and 8 are not defined here.
     */
    public static final int ITEM_FLAG_ANSWER = 0;
    public static final int ITEM_FLAG_CALL_LOC = 1;
    public static final int ITEM_FLAG_SAVE_POWER = 2;
    public static final int ITEM_FLAG_OFF_LOC = 3;
    /**
     * 拒绝陌生人来电
     */
    public static final int ITEM_FLAG_REFUSE_UNKOWN = 4;
    /**
     * 脱落开关
     */
    public static final int ITEM_FLAG_FALLOFF = 5;
    /**
     * 允许设置语言
     */
    public static final int ITEM_FLAG_LANGUAGE_SETTING = 6;
    /**
     * 禁用拨号
     */
    public static final int ITEM_FLAG_DISABLE_DIAL = 9;

    public boolean isForbidVideoCall() {
        return forbidVideoCall;
    }

    public void setForbidVideoCall(boolean forbidVideoCall) {
        this.forbidVideoCall = forbidVideoCall;
    }

    public boolean isProhibitShutdown() {
        return prohibitShutdown;
    }

    public void setProhibitShutdown(boolean prohibitShutdown) {
        this.prohibitShutdown = prohibitShutdown;
    }

    public boolean isDisableDial() {
        return disableDial;
    }

    public void setDisableDial(boolean disableDial) {
        this.disableDial = disableDial;
    }

    public boolean isLanguageFlag() {
        return allowSetLang;
    }

    public void setLanguageFlag(boolean languageFlag) {
        this.allowSetLang = languageFlag;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public boolean isCallLocation() {
        return callLocation;
    }

    public void setCallLocation(boolean callLocation) {
        this.callLocation = callLocation;
    }

    public boolean isElectricProtect() {
        return electricProtect;
    }

    public void setElectricProtect(boolean electricProtect) {
        this.electricProtect = electricProtect;
    }

    public boolean isPowerOffLocation() {
        return powerOffLocation;
    }

    public void setPowerOffLocation(boolean powerOffLocation) {
        this.powerOffLocation = powerOffLocation;
    }

    public boolean isRefusePhone() {
        return refusePhone;
    }

    public void setRefusePhone(boolean refusePhone) {
        this.refusePhone = refusePhone;
    }

    public boolean isClassTimeProtect() {
        return classTimeProtect;
    }

    public void setClassTimeProtect(boolean classTimeProtect) {
        this.classTimeProtect = classTimeProtect;
    }

    public boolean isConcernTimeProtect() {
        return concernTimeProtect;
    }

    public void setConcernTimeProtect(boolean concernTimeProtect) {
        this.concernTimeProtect = concernTimeProtect;
    }

    public boolean isDeviceOffAlarm() {
        return deviceOffAlarm;
    }

    public void setDeviceOffAlarm(boolean deviceOffAlarm) {
        this.deviceOffAlarm = deviceOffAlarm;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public boolean isMoveRemind() {
        return isMoveRemind;
    }

    /**
     * The setter keeps the setIsMoveRemind spelling also used by HolderInfo, while the getter is
     * isMoveRemind.
     */
    public void setIsMoveRemind(boolean isMoveRemind) {
        this.isMoveRemind = isMoveRemind;
    }

    public boolean isStaticOpen() {
        return staticOpen;
    }

    public void setStaticOpen(boolean staticOpen) {
        this.staticOpen = staticOpen;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
}
