// Stand-in for Facebook's LoginResult: the token of a finished login and what it granted.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken mAccessToken;
    /**
     * Unlike Facebook's LoginResult, no set of declined permissions is kept.
     */
    private final Set<String> mGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        mAccessToken = accessToken;
        mGrantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{accessToken=" + mAccessToken + ", granted=" + mGrantedPermissions + "}";
    }
}
