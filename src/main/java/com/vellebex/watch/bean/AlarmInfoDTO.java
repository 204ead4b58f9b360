package com.vellebex.watch.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 闹钟信息.
 */
public class AlarmInfoDTO implements Serializable, Comparable<AlarmInfoDTO> {

    /** 闹钟ID. */
    private long alarmId;

    /** 闹钟名称. */
    private String alarmName;

    /** 闹钟时间. */
    private long alarmTime;

    /** 闹钟时间(HH:mm). */
    private String alarmTimeStr;

    /** 重复标识. */
    private int repeatFlag;

    /** 重复表达式. */
    private String repeatExpression;

    /** 状态(是否启用). */
    private boolean status;

    /**
     * Gets the alarm id.
     * 
     * @return the alarm id
     */
    public long getAlarmId() {
        return alarmId;
    }

    /**
     * Sets the alarm id.
     * 
     * @param alarmId the new alarm id
     */
    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    /**
     * Gets the alarm name.
     * 
     * @return the alarm name
     */
    public String getAlarmName() {
        return alarmName;
    }

    /**
     * Sets the alarm name.
     * 
     * @param alarmName the new alarm name
     */
    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    /**
     * Gets the alarm time.
     * 
     * @return the alarm time
     */
    public long getAlarmTime() {
        return alarmTime;
    }

    /**
     * Sets the alarm time.
     * 
     * @param alarmTime the new alarm time
     */
    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * Gets the alarm time str.
     * 
     * @return the alarm time str
     */
    public String getAlarmTimeStr() {
        return alarmTimeStr;
    }

    /**
     * Sets the alarm time str.
     * 
     * @param alarmTimeStr the new alarm time str
     */
    public void setAlarmTimeStr(String alarmTimeStr) {
        this.alarmTimeStr = alarmTimeStr;
    }

    /**
     * Gets the repeat flag.
     * 
     * @return the repeat flag
     */
    public int getRepeatFlag() {
        return repeatFlag;
    }

    /**
     * Sets the repeat flag.
     * 
     * @param repeatFlag the new repeat flag
     */
    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    /**
     * Gets the repeat expression.
     * 
     * @return the repeat expression
     */
    public String getRepeatExpression() {
        return repeatExpression;
    }

    /**
     * Sets the repeat expression.
     * 
     * @param repeatExpression the new repeat expression
     */
    public void setRepeatExpression(String repeatExpression) {
        this.repeatExpression = repeatExpression;
        // Assigning the expression also rewrites repeatFlag: exactly "0000000" sets it to 0 and
        // any other value, including null, sets it to 1, so a later setRepeatFlag call overrides
        // this.
        if ("0000000".equals(repeatExpression)) {
            setRepeatFlag(0);
        } else {
            setRepeatFlag(1);
        }
    }

    /**
     * Gets the status.
     * 
     * @return the status
     */
    public boolean getStatus() {
        return status;
    }

    /**
     * Sets the status.
     * 
     * @param status the new status
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public int compareTo(AlarmInfoDTO another) {
        // A null argument compares as equal rather than throwing.
        if (another == null) {
            return 0;
        }
        // Both alarms are placed on the same calendar day so only hour and minute decide the
        // order; alarmTime itself is never compared.
        Calendar c = Calendar.getInstance();
        // alarmTimeStr must be "H:mm" or "HH:mm" on both objects; a null string, a missing colon
        // or a non-numeric part throws instead of ordering.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getAlarmTimeStr().split(":")[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(getAlarmTimeStr().split(":")[1]));
        long thisAlarmTime1 = c.getTimeInMillis();
        // The same Calendar is reused, so seconds and milliseconds match for both readings and
        // cannot skew the result.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(another.getAlarmTimeStr().split(":")[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(another.getAlarmTimeStr().split(":")[1]));
        long thisAlarmTime2 = c.getTimeInMillis();
        // For example "07:30" sorts before "08:05"; equal hour and minute compare as 0 even when
        // ids or names differ.
        return Long.valueOf(thisAlarmTime1).compareTo(Long.valueOf(thisAlarmTime2));
    }

    @Override
    public String toString() {
        return "AlarmInfoDTO{" + "alarmId=" + alarmId + ", alarmName='" + alarmName + '\'' + ", alarmTime=" + alarmTime + ", alarmTimeStr='" + alarmTimeStr + '\''
                + ", repeatFlag=" + repeatFlag + ", repeatExpression='" + repeatExpression + '\'' + ", status=" + status + '}';
    }
}
