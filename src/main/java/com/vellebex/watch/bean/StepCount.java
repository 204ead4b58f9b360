/*
 * Carries step statistics for one holder over a range given as fromDate and toDate strings. It
 * holds totals and daily figures for steps and distance, a double calory, plan and goals values,
 * and a list of step data strings. All accessors store and return values as given, without parsing
 * the dates or checking their order.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and any
 * field change alters it.
 */
public class StepCount implements Serializable {

    /**
     * A long, unlike the int holderId in SosInfo.
     */
    private long holderId;
    private int planValue;
    private String fromDate;
    private String toDate;
    private int stepValue;
    private int dailyValue;
    private int distance;
    private int dailyDistance;
    /**
     * A double here, while HomepageInfoDTO keeps calory as an int.
     */
    private double calory;
    private int goals;
    /**
     * Stored and returned by reference. Java serialization of this bean succeeds only if the
     * runtime List is itself serializable.
     */
    private List<String> stepData;

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public int getPlanValue() {
        return planValue;
    }

    public void setPlanValue(int planValue) {
        this.planValue = planValue;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public int getDailyValue() {
        return dailyValue;
    }

    public void setDailyValue(int dailyValue) {
        this.dailyValue = dailyValue;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDailyDistance() {
        return dailyDistance;
    }

    public void setDailyDistance(int dailyDistance) {
        this.dailyDistance = dailyDistance;
    }

    public double getCalory() {
        return calory;
    }

    public void setCalory(double calory) {
        this.calory = calory;
    }

    public int getGoals() {
        return goals;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public List<String> getStepData() {
        return stepData;
    }

    public void setStepData(List<String> stepData) {
        this.stepData = stepData;
    }

    @Override
    public String toString() {
        // Embeds the whole stepData list through its own toString, so long lists give long output.
        return "StepCount{" +
                "holderId=" + holderId +
                ", planValue=" + planValue +
                ", fromDate='" + fromDate + '\'' +
                ", toDate='" + toDate + '\'' +
                ", stepValue=" + stepValue +
                ", dailyValue=" + dailyValue +
                ", distance=" + distance +
                ", dailyDistance=" + dailyDistance +
                ", calory=" + calory +
                ", goals=" + goals +
                ", stepData=" + stepData +
                '}';
    }
}
