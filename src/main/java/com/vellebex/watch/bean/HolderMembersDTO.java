/*
 * Read-only entry of a holder's follower list: the member's mobile, nickname, relation text and
 * whether that member administers the holder.
 */
package com.vellebex.watch.bean;

/**
 * A follower of a holder with the relation and the admin flag.
 */
public class HolderMembersDTO {

    private String mobile;
    private String nickName;
    private String relation;
    private boolean admin;

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRelation() {
        return relation;
    }

    public boolean isAdmin() {
        return admin;
    }
}
