/*
 * Holds a game role's identity, server, level and spending as strings, plus its create and
 * level-up times, and turns them into JSON with Gson in toString. Gson uses the field names as
 * keys and leaves out null fields. A RoleInfo with only the five values AppActivity sets therefore
 * gives those five keys plus timeCreate -1 and timeLevelUp 0.
 */
package com.solrotra.sdk.oversea.na.module.collect.entity;

import com.google.gson.Gson;

/**
 * The game's role, as reported to the SDK.
 */
public class RoleInfo {

    /**
     * These names are the keys of the JSON from toString, so renaming a field changes the JSON it
     * produces.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String vip;
    private String partyName;
    private String balance;
    private String extra;
    private String rolePay;
    private String accountPay;
    private String payCurrency;
    /** Seconds; -1 while not set. */
    private long timeCreate = -1;
    /**
     * Stays 0 until set, unlike timeCreate, which starts at -1.
     */
    private long timeLevelUp;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getBalance() {
        return balance;
    }

    public String getExtra() {
        return extra;
    }

    public String getRolePay() {
        return rolePay;
    }

    public String getAccountPay() {
        return accountPay;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public long getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public void setTimeLevelUp(long timeLevelUp) {
        this.timeLevelUp = timeLevelUp;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and reads the fields as they are at that moment.
        return new Gson().toJson(this);
    }
}
