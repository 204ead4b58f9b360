package com.vellebex.watch.bean;

import java.util.Arrays;
import java.util.List;

/**
 * 课表DTO类.
 */
public class CurriculumDTO {

    /** 星期一各节次课程名称. */
    private String[] w1 = new String[] { "", "", "", "", "", "", "", "" };

    /** 星期二各节次课程名称. */
    private String[] w2 = new String[] { "", "", "", "", "", "", "", "" };

    /** 星期三各节次课程名称. */
    private String[] w3 = new String[] { "", "", "", "", "", "", "", "" };

    /** 星期四各节次课程名称. */
    private String[] w4 = new String[] { "", "", "", "", "", "", "", "" };

    /** 星期五各节次课程名称. */
    private String[] w5 = new String[] { "", "", "", "", "", "", "", "" };

    /**
     * Gets the holder id.
     * 
     * @return the holder id
     */
    public long getHolderId() {
        // Fields are declared after these accessors; declaration order has no effect on behaviour.
        return holderId;
    }

    /**
     * Sets the holder id.
     * 
     * @param holderId the new holder id
     */
    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    /** 手表编号. */
    private long holderId;

    /** 课程列表. */
    private List<String> courseList;

    /**
     * Gets the course list.
     * 
     * @return the course list
     */
    public List<String> getCourseList() {
        // May be null until set; toString then prints it wrapped as a one-element list.
        return courseList;
    }

    /**
     * Sets the course list.
     * 
     * @param courseList the new course list
     */
    public void setCourseList(List<String> courseList) {
        this.courseList = courseList;
    }

    /**
     * 得到1.
     *
     * @return the 1
     */
    public String[] getW1() {
        // Returns the stored array itself, so edits by the caller change this object.
        return w1;
    }

    /**
     * 设置1.
     *
     * @param w1 the new 1
     */
    public void setW1(String[] w1) {
        // The array is stored as given; a replacement may have any length, so the eight-entry
        // default is not guaranteed after this call.
        this.w1 = w1;
    }

    /**
     * 得到2.
     *
     * @return the 2
     */
    public String[] getW2() {
        return w2;
    }

    /**
     * 设置2.
     *
     * @param w2 the new 2
     */
    public void setW2(String[] w2) {
        this.w2 = w2;
    }

    /**
     * 得到3.
     *
     * @return the 3
     */
    public String[] getW3() {
        return w3;
    }

    /**
     * 设置3.
     *
     * @param w3 the new 3
     */
    public void setW3(String[] w3) {
        this.w3 = w3;
    }

    /**
     * 得到4.
     *
     * @return the 4
     */
    public String[] getW4() {
        return w4;
    }

    /**
     * 设置4.
     *
     * @param w4 the new 4
     */
    public void setW4(String[] w4) {
        this.w4 = w4;
    }

    /**
     * 得到5.
     *
     * @return the 5
     */
    public String[] getW5() {
        return w5;
    }

    /**
     * 设置5.
     *
     * @param w5 the new 5
     */
    public void setW5(String[] w5) {
        this.w5 = w5;
    }

    /** 星期二. */
    public static final String F_TUES = "tues";

    /** 星期三. */
    public static final String F_WED = "wed";

    /** 星期四. */
    public static final String F_THURS = "thurs";

    /** 星期五. */
    public static final String F_FRI = "fri";

    /** 手表编号. */
    public static final String F_HOLDERID = "holderId";

    /** 星期一. */
    public static final String F_MON = "mon";

    /** 节次. */
    public static final String F_SECTIONS = "sections";

    @Override
    public String toString() {
        // Arrays.asList on the List field wraps the whole list as one element, while on each day
        // array it lists the entries.
        return "CurriculumDTO{" + "holderId=" + holderId + ", courseList=" + Arrays.asList(courseList) + ", w1=" + Arrays.asList(w1) + ", w2=" + Arrays.asList(w2)
                + ", w3=" + Arrays.asList(w3) + ", w4=" + Arrays.asList(w4) + ", w5=" + Arrays.asList(w5) + '}';
    }
}
