/*
 * Read-only answer of login and account calls, filled by Gson through the field names exactly as
 * spelled, so renaming a field breaks the mapping.
 */
package com.vellebex.watch.bean;

/**
 * Login and account answer: the access token and file host for later calls, and the account data.
 */
public class Oauth2LoginDTO {

    /**
     * Sent as the Bearer Authorization header of later requests.
     */
    private String access_token;
    private String alias;
    /**
     * When non-empty, it is used as BaseApi.realFileHost in place of the api host plus "file/".
     */
    private String fileUrl;
    private long memberId;
    private String nickName;
    private String mobile;
    private String avatar;
    private int gender;
    private String tel;

    public String getAccess_token() {
        return access_token;
    }

    public String getAlias() {
        return alias;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getTel() {
        return tel;
    }
}
