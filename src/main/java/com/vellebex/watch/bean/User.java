/*
 * Logged-in account as the app keeps it: mutable fields set from login answers, Serializable so
 * App can keep it across restarts.
 */
package com.vellebex.watch.bean;

import java.io.Serializable;

/**
 * The logged-in account, kept by App across restarts.
 */
public class User implements Serializable {

    /**
     * Member id sent in requests such as getHomepageInfo.
     */
    private long id;
    private String alias;
    private String nickname;
    private String mobile;
    private String avatar;
    private String tel;
    /**
     * Stores the password in whatever form the caller sets, and it is serialized along with the
     * object.
     */
    private String password;
    /**
     * There is no getter, so gender can be set but not read back through this class.
     */
    private int gender;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
