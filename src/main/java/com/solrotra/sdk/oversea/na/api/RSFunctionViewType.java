package com.solrotra.sdk.oversea.na.api;

/**
 * The float window page to open. Lua passes the ordinal.
 */
public enum RSFunctionViewType {
    RSGuestTypeSwitchAccount,
    RSUserTypeSwitchAccount,
    RSEmailTypeBind,
    RSFunctionTypeMore
}
