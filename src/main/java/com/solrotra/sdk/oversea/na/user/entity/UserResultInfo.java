/*
 * Flattens an AccountInfo into the shape handed back to the game: the constructor copies the token
 * and, when user detail is present, uid, uname and two of the binding maps.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import android.support.annotation.NonNull;

import java.util.Map;

public class UserResultInfo {
    private String accessToken;
    private String uid;
    private String uname;
    private Map<String, String> bindMsg;
    private Map<String, Boolean> bindInfo;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * With no UserDetail only accessToken is filled and the other fields stay null, which Gson
     * then leaves out of the toResultJson output.
     */
    public UserResultInfo(@NonNull AccountInfo model) {
        this.accessToken = model.getAccess_token();
        UserDetail ud = model.getUserDetail();
        if (null != ud) {
            this.uid = ud.getUid();
            this.uname = ud.getUname();
            // bindMsg is taken from bind_vinfo, not from bind_v.
            this.bindMsg = ud.getBind_vinfo();
            this.bindInfo = ud.getBind_info();
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Map<String, String> getBindMsg() {
        return bindMsg;
    }

    public void setBindMsg(Map<String, String> bindMsg) {
        this.bindMsg = bindMsg;
    }

    @Override
    public String toString() {
        return "UserResultInfo{" +
            "accessToken='" + accessToken + '\'' +
            ", uid='" + uid + '\'' +
            ", uname='" + uname + '\'' +
            ", bindMsg=" + bindMsg +
            ", bindInfo=" + bindInfo +
            '}';
    }
}
