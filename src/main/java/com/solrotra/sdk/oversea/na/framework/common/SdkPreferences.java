/*
 * Stores the last reported role's fields as strings in the "rs_role_info" preferences through
 * SPHelper, one fixed key per field. Each setter writes one key; only role_id and server_id have
 * getters, and both fall back to an empty string when their key was never written.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

/** The last reported role, kept in the "rs_role_info" preferences so a later process can read it. */
public class SdkPreferences {
    private static final String SP_NAME = "rs_role_info";
    private final SPHelper sp;

    public SdkPreferences(Context context) {
        sp = new SPHelper(context, SP_NAME);
    }

    /**
     * Writes under the caller's key into the same file as the fixed role keys, so passing
     * "role_id" here has the same effect as setRoleId.
     */
    public void putValue(String key, String value) {
        sp.put(key, value);
    }

    public String getRoleId(Context context) {
        return sp.getString("role_id", "");
    }

    public String getServerId(Context context) {
        return sp.getString("server_id", "");
    }

    /**
     * The setters store the string as given with no checks, so role_level, balance and the pay
     * fields hold whatever text the caller passes.
     */
    public void setRoleId(String value) {
        sp.put("role_id", value);
    }

    public void setRoleName(String value) {
        sp.put("role_name", value);
    }

    public void setRoleLevel(String value) {
        sp.put("role_level", value);
    }

    public void setServerId(String value) {
        sp.put("server_id", value);
    }

    public void setServerName(String value) {
        sp.put("server_name", value);
    }

    public void setVip(String value) {
        sp.put("vip", value);
    }

    public void setPartyName(String value) {
        sp.put("party_name", value);
    }

    public void setBalance(String value) {
        sp.put("balance", value);
    }

    public void setExtra(String value) {
        sp.put("extra", value);
    }

    public void setRolePay(String value) {
        sp.put("role_pay", value);
    }

    public void setAccountPay(String value) {
        sp.put("account_pay", value);
    }

    public void setPayCurrency(String value) {
        sp.put("pay_currency", value);
    }
}
