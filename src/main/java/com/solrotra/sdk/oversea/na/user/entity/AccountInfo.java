/*
 * Holds the login result built by AccountInfoParser: the access token, the parsed user detail and
 * a login-type flag. toString serializes the object with Gson, so the field names appear as JSON
 * keys.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import com.google.gson.Gson;

/**
 * Account info
 */
public class AccountInfo {

    private String access_token;// access token
    private UserDetail userDetail;// uinfo
    /**
     * Starts at 1, but the parser overwrites it with optInt, which gives 0 when the key is
     * missing.
     */
    private int firstLogin = 1; // first login

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
