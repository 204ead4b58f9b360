/*
 * Holds one blood oxygen value, a scope string and a list of dated readings, each pairing its own
 * value with a report date string; each accessor reads or writes one field, and the list stays
 * null until set.
 */
package com.vellebex.watch.bean;

import java.util.List;

public class BloodOxygenBean {

    private int bloodOxygen;
    private String scope;
    private List<BloodOxygenListBean> bloodOxygenList;

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public List<BloodOxygenListBean> getBloodOxygenList() {
        return bloodOxygenList;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show up here.
     */
    public void setBloodOxygenList(List<BloodOxygenListBean> bloodOxygenList) {
        this.bloodOxygenList = bloodOxygenList;
    }

    /**
     * Static, so entries can be created without an enclosing BloodOxygenBean.
     */
    public static class BloodOxygenListBean {

        private int bloodOxygen;
        private String reportDate;

        public int getBloodOxygen() {
            return bloodOxygen;
        }

        public void setBloodOxygen(int bloodOxygen) {
            this.bloodOxygen = bloodOxygen;
        }

        public String getReportDate() {
            return reportDate;
        }

        public void setReportDate(String reportDate) {
            this.reportDate = reportDate;
        }
    }
}
