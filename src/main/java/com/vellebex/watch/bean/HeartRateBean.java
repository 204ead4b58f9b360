/*
 * Read-only heart rate answer: the latest value and its scope text at the top, and the list of
 * dated readings below them.
 */
package com.vellebex.watch.bean;

import java.util.List;

/**
 * Holds the latest heart rate, its scope text and the dated readings.
 */
public class HeartRateBean {

    private int heartRate;
    private String scope;
    /**
     * Gson leaves this null when the answer has no list, so check it before iterating.
     */
    private List<HeartRateListBean> heartRateList;

    public int getHeartRate() {
        return heartRate;
    }

    public String getScope() {
        return scope;
    }

    public List<HeartRateListBean> getHeartRateList() {
        return heartRateList;
    }

    /**
     * One reading with its test date kept as the text received.
     */
    public static class HeartRateListBean {

        /**
         * Kept as the received text; nothing here parses it.
         */
        private String testDate;
        private int heartRate;

        public String getTestDate() {
            return testDate;
        }

        public int getHeartRate() {
            return heartRate;
        }
    }
}
