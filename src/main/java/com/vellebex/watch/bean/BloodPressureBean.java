/*
 * Read-only blood pressure data with getters only; pressures are plain ints, while the scope texts
 * and report dates stay strings that are not parsed here.
 */
package com.vellebex.watch.bean;

import java.util.List;

/**
 * Holds the latest blood pressure, the scope texts and the dated readings.
 */
public class BloodPressureBean {

    private int lowPressure;
    private int highPressure;
    private String minScope;
    private String maxScope;
    /**
     * Null when never assigned, so check it before iterating; each entry is one
     * BloodPressureListBean.
     */
    private List<BloodPressureListBean> bloodPressureList;

    public int getLowPressure() {
        return lowPressure;
    }

    public int getHighPressure() {
        return highPressure;
    }

    public String getMinScope() {
        return minScope;
    }

    public String getMaxScope() {
        return maxScope;
    }

    public List<BloodPressureListBean> getBloodPressureList() {
        return bloodPressureList;
    }

    /**
     * One reading with its report date kept as the text received.
     */
    public static class BloodPressureListBean {

        /**
         * Kept as text; any date conversion is left to the caller.
         */
        private String reportDate;
        private int lowPressure;
        private int highPressure;

        public String getReportDate() {
            return reportDate;
        }

        public int getLowPressure() {
            return lowPressure;
        }

        public int getHighPressure() {
            return highPressure;
        }
    }
}
