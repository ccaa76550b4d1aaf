/*
 * Keeps the latest RoleInfo in memory and writes its fields, plus a creation time per role, to
 * SdkPreferences. All three save methods follow one pattern. A known creation time (non-empty and
 * not "-1") is kept as it is. Otherwise new times are stamped onto the passed object. Either way,
 * the creation time is stored under a key made from the role name joined with the server id. The
 * passed RoleInfo is changed in place and then held by reference as the current role.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.framework.common.SdkPreferences;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

public class RoleInfoCache {
    private SdkPreferences store;

    /**
     * Starts null and is set only by the save methods, so getRoleInfo returns null until one of
     * them has run.
     */
    private RoleInfo roleInfo;

    public RoleInfoCache(@NonNull Context context) {
        store = new SdkPreferences(context);
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * save role info
     */
    public void saveRoleInfo(RoleInfo newRoleInfo) {
        String oldTimeCreate = String.valueOf(newRoleInfo.getTimeCreate());
        // A creation time of -1 marks a role whose creation time is unknown. Both branches write
        // the key and the role fields, and differ only in whether the creation time is kept or
        // stamped fresh.
        if (!TextUtils.isEmpty(oldTimeCreate) && !"-1".equals(oldTimeCreate)) {
            // 更新
            String key = newRoleInfo.getRoleName() + newRoleInfo.getServerId();
            // The key joins the role name and server id with no separator; for example, name "Ann"
            // on server "7" gives "Ann7".
            store.putValue(key, oldTimeCreate);
            roleInfo = newRoleInfo;
            persistRoleFields(roleInfo);
        } else {
            // 首次
            newRoleInfo.setTimeCreate(System.currentTimeMillis() / 1000);
            // The creation time just set is in whole seconds (for example, 5000 ms gives 5), and
            // the level-up time starts at 0.
            newRoleInfo.setTimeLevelUp(0);
            String key = newRoleInfo.getRoleName() + newRoleInfo.getServerId();
            store.putValue(key, String.valueOf(newRoleInfo.getTimeCreate()));
            roleInfo = newRoleInfo;
            persistRoleFields(roleInfo);
        }
    }

    /**
     * refresh role info
     */
    public void refreshRoleInfo(RoleInfo newRoleInfo) {
        // Follows the same steps and gives the same results as saveRoleInfo.
        String oldTimeCreate = String.valueOf(newRoleInfo.getTimeCreate());
        if (!TextUtils.isEmpty(oldTimeCreate) && !"-1".equals(oldTimeCreate)) {
            String key = newRoleInfo.getRoleName() + newRoleInfo.getServerId();
            store.putValue(key, oldTimeCreate);
            roleInfo = newRoleInfo;
            persistRoleFields(roleInfo);
        } else {
            newRoleInfo.setTimeCreate(System.currentTimeMillis() / 1000);
            newRoleInfo.setTimeLevelUp(0);
            String key = newRoleInfo.getRoleName() + newRoleInfo.getServerId();
            store.putValue(key, String.valueOf(newRoleInfo.getTimeCreate()));
            roleInfo = newRoleInfo;
            persistRoleFields(roleInfo);
        }
    }

    /**
     * save role level up info
     */
    public void saveRoleLevelUpInfo(RoleInfo newRoleInfo) {
        String oldTimeCreate = String.valueOf(newRoleInfo.getTimeCreate());
        if (!TextUtils.isEmpty(oldTimeCreate) && !"-1".equals(oldTimeCreate)) {
            String key = newRoleInfo.getRoleName() + newRoleInfo.getServerId();
            store.putValue(key, oldTimeCreate);
            roleInfo = newRoleInfo;
            persistRoleFields(roleInfo);
        } else {
            // Unlike the other two methods, an unknown creation time becomes 0 and the level-up
            // time becomes the current time in seconds, so "0" is what gets stored under the role
            // key.
            newRoleInfo.setTimeCreate(0);
            newRoleInfo.setTimeLevelUp(System.currentTimeMillis() / 1000);
            String key = newRoleInfo.getRoleName() + newRoleInfo.getServerId();
            store.putValue(key, String.valueOf(newRoleInfo.getTimeCreate()));
            roleInfo = newRoleInfo;
            persistRoleFields(roleInfo);
        }
    }

    /**
     *
     * @param roleInfo 最新的角色信息
     */
    private void persistRoleFields(RoleInfo roleInfo) {
        // Copies twelve role fields into the store; a null role writes nothing.
        if (roleInfo != null) {
            store.setRoleId(roleInfo.getRoleId());
            store.setRoleName(roleInfo.getRoleName());
            store.setRoleLevel(roleInfo.getRoleLevel());
            store.setServerId(roleInfo.getServerId());
            store.setServerName(roleInfo.getServerName());
            store.setVip(roleInfo.getVip());
            store.setPartyName(roleInfo.getPartyName());
            store.setBalance(roleInfo.getBalance());
            store.setExtra(roleInfo.getExtra());
            store.setRolePay(roleInfo.getRolePay());
            store.setAccountPay(roleInfo.getAccountPay());
            store.setPayCurrency(roleInfo.getPayCurrency());
        }
    }
}
