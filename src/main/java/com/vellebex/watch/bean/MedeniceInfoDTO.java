/*
 * Describes one medicine reminder: an id, a name, a time held both as a long and as an "HH:mm"
 * string, a repeat pattern with a derived flag, and an on/off status. Objects sort by the clock
 * time in medicineTimeStr, comparing hour and minute only.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 吃药
 */

public class MedeniceInfoDTO implements Serializable, Comparable<MedeniceInfoDTO> {
    private long medicineId;
    private String medicineName;
    private long medicineTime;
    private String medicineTimeStr;
    /**
     * Set to 0 or 1 by setRepeatExpression, and setRepeatFlag can still overwrite it directly.
     */
    private int repeatFlag;
    private String repeatExpression;
    private boolean status;

    public int getRepeatFlag() {
        return repeatFlag;
    }

    public void setRepeatFlag(int repeatFlag) {
        this.repeatFlag = repeatFlag;
    }

    public String getRepeatExpression() {
        return repeatExpression;
    }

    public void setRepeatExpression(String repeatExpression) {
        this.repeatExpression = repeatExpression;
        // Only the exact string "0000000" gives flag 0. Because equals is called on the literal, a
        // null expression does not throw and gives 1.
        if ("0000000".equals(repeatExpression)) {
            this.setRepeatFlag(0);
        } else {
            this.setRepeatFlag(1);
        }
    }

    public long getMedicineId() {
        return medicineId;
    }

    public void setMedicineId(long medicineId) {
        this.medicineId = medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public long getMedicineTime() {
        return medicineTime;
    }

    public void setMedicineTime(long medicineTime) {
        this.medicineTime = medicineTime;
    }

    public String getMedicineTimeStr() {
        return medicineTimeStr;
    }

    public void setMedicineTimeStr(String medicineTimeStr) {
        this.medicineTimeStr = medicineTimeStr;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * Returns the same field as isStatus under a second accessor name.
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public int compareTo(MedeniceInfoDTO o) {
        // A null argument compares as equal instead of throwing.
        if (o == null) {
            return 0;
        }
        // One Calendar is reused for both times, so the date, seconds and milliseconds are
        // identical and only hour and minute decide the result. Both strings must be non-null and
        // hold int parts around a colon, or parsing throws. Example: "08:30" against "12:05" gives
        // a negative result.
        Calendar date1 = Calendar.getInstance();
        date1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getMedicineTimeStr().split(":")[0]));
        date1.set(Calendar.MINUTE, Integer.parseInt(getMedicineTimeStr().split(":")[1]));
        long time1 = date1.getTimeInMillis();
        date1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(o.getMedicineTimeStr().split(":")[0]));
        date1.set(Calendar.MINUTE, Integer.parseInt(o.getMedicineTimeStr().split(":")[1]));
        long time2 = date1.getTimeInMillis();
        return Long.valueOf(time1).compareTo((time2));
    }

    @Override
    public String toString() {
        return "MedeniceInfoDTO{" +
                "medicineId=" + medicineId +
                ", medicineName='" + medicineName + '\'' +
                ", medicineTime=" + medicineTime +
                ", medicineTimeStr='" + medicineTimeStr + '\'' +
                ", repeatFlag=" + repeatFlag +
                ", repeatExpression='" + repeatExpression + '\'' +
                ", status=" + status +
                '}';
    }
}
