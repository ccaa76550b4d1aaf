/*
 * Gson fills this class from the decoded "uinfo" JSON, matching keys to field names exactly.
 * bind_info maps platform keys to bound flags, while bind_v and bind_vinfo map keys to text. The
 * helper methods answer binding questions and treat a null or empty map as having no data;
 * toString turns the object back into JSON.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 用户信息
 */

public class UserDetail {

    private String uid;
    private String uname;
    private Map<String, Boolean> bind_info;
    private String vname;
    private Map<String, String> bind_vinfo;
    private Map<String, String> bind_v;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public Map<String, Boolean> getBind_info() {
        return bind_info;
    }

    public void setBind_info(Map<String, Boolean> bind_info) {
        this.bind_info = bind_info;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public Map<String, String> getBind_vinfo() {
        return bind_vinfo;
    }

    public void setBind_vinfo(Map<String, String> bind_vinfo) {
        this.bind_vinfo = bind_vinfo;
    }

    public Map<String, String> getBind_v() {
        return bind_v;
    }

    public void setBind_v(Map<String, String> bind_v) {
        this.bind_v = bind_v;
    }

    /**
     * Returns "" when the map is null or empty, but null when a non-empty map lacks k, so callers
     * can see two different absent values.
     */
    public String getBind_v(String k) {
        if (null != bind_v && !bind_v.isEmpty()) {
            return bind_v.get(k);
        } else {
            return "";
        }
    }

    /**
     * 用户是否绑定过第三方账号
     * @return yes/no
     */
    public boolean hadBoundAccount() {
        // Returns true as soon as any entry is true; for example, {google_play:false,
        // face_book:true} gives true, and a map holding only false values gives false.
        if (null != bind_info && !bind_info.isEmpty()) {
            for (Map.Entry<String, Boolean> entry : bind_info.entrySet()) {
                if (entry.getValue()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 某个类型的用户是否绑定过账号
     * @return yes/no
     */
    public boolean hadBoundAccount(String type) {
        boolean result = false;
        if (null != bind_info && !bind_info.isEmpty()) {
            Boolean had = bind_info.get(type);
            // A missing key yields null from get, which counts as not bound instead of failing on
            // unboxing.
            result = null != had && had;
        }

        return result;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
