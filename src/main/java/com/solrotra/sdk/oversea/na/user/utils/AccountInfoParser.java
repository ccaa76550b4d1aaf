/*
 * Turns the login response text into an AccountInfo and, as a side effect, parses the float-icon
 * menu data in the same response into the RastarSdkUser singleton. parseAccountInfo reads the
 * token, the Gson-decoded user detail and the login type, then calls parseFloatIcon.
 * parseFloatIcon splits the "outsides" object into outside menu items and hands the "inside" entry
 * to parseInsideMenu. Each path stores its list through its own setter, so the two menus update
 * independently. toResultJson is a separate step that reduces a parsed AccountInfo to JSON for the
 * caller.
 */
package com.solrotra.sdk.oversea.na.user.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.IconPreloader;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;
import com.solrotra.sdk.oversea.na.user.entity.UserResultInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号信息解析器
 */

public class AccountInfoParser {

    /**
     * Returns null for empty input or when any step throws, so an exception never yields a partly
     * filled object. Menu failures are caught inside parseFloatIcon and do not reach here.
     */
    public static AccountInfo parseAccountInfo(String userData) {
        AccountInfo accountInfo = null;
        if(!StringUtils.isEmpty(userData)){
            try {
                accountInfo = new AccountInfo();
                JSONObject jObject = new JSONObject(userData);
                accountInfo.setAccess_token(jObject.optString("access_token", ""));

                // optString gives "" when "uinfo" is absent; the text passes through
                // SDKUtils.decodeSpecial before Gson maps it to UserDetail.
                String uinfo = jObject.optString("uinfo");
                uinfo = SDKUtils.decodeSpecial(uinfo);
                LogUtils.d("User detail data:" + uinfo);
                UserDetail userDetail = new Gson().fromJson(uinfo, UserDetail.class);
                accountInfo.setUserDetail(userDetail);

                // optInt returns 0 when the key is missing or not numeric, replacing the default
                // of 1 held by AccountInfo.
                accountInfo.setFirstLogin(jObject.optInt("user_login_type"));
                LogUtils.d("Current user is first login this game? -- " + accountInfo.getFirstLogin());

                // Runs last, so menu data is only stored once the token and user detail have
                // parsed without error.
                parseFloatIcon(jObject.optString("float_icon"));

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d("get account info from response. exception -> " + e.toString());
                accountInfo = null;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("get account info from response. exception -> " + e.toString());
                accountInfo = null;
            }
        }

        return accountInfo;
    }

    /**
     * 处理登录成功的数据
     * @param accountInfo 包含用户信息的数据
     * @return 整理好的JSON字符串
     */
    public static String toResultJson(AccountInfo accountInfo) {
        UserResultInfo ri = new UserResultInfo(accountInfo);
        return new Gson().toJson(ri);
    }

    /**
     * 浮标数据解析
     */
    private static void parseFloatIcon(String floatIconData) {
        // Empty data leaves any previously stored outside menu untouched, because the setter at
        // the end is never reached.
        if (!TextUtils.isEmpty(floatIconData)) {
            List<MenuItemData> tmpMenuItems = new ArrayList<>(0);
            try {
                JSONObject floatIconObj = new JSONObject(floatIconData);
                JSONObject outsidesObj = floatIconObj.optJSONObject("outsides");
                // Returning here also skips the setter, so a response without "outsides" keeps the
                // old outside list.
                if (null == outsidesObj) {
                    return;
                } else {
                    Iterator<String> objKeys = outsidesObj.keys();
                    while (objKeys.hasNext()) {
                        String key = objKeys.next();
                        MenuItemData menuItemData = null;

                        // The "inside" entry is stored by parseInsideMenu and never joins the
                        // outside list.
                        if ("inside".equals(key)) {
                            //This Float icon is INSIDES, and it should be handled specially.
                            String srcdata = outsidesObj.optString(key);
                            parseInsideMenu(srcdata);
                            continue;
                        } else if ("gift_display".equals(key)) {
                            //礼品
                            String srcdata = outsidesObj.optString(key);
                            menuItemData = parseMenuItem(srcdata);
                            if (null == menuItemData) continue;
                            // Gift and service entries get their target URL from ApiUrl and,
                            // unlike other keys, have no icons preloaded on this path.
                            menuItemData.setUrl(ApiUrl.API_GIFT_CENTER);
                        } else if ("kefu_display".equals(key)) {
                            //客服
                            String srcdata = outsidesObj.optString(key);
                            menuItemData = parseMenuItem(srcdata);
                            if (null == menuItemData) continue;
                            menuItemData.setUrl(ApiUrl.API_SERVICE_SIDE);
                        } else {
                            String srcdata = outsidesObj.optString(key);
                            menuItemData = parseMenuItem(srcdata);
                            if (null == menuItemData) continue;
                            IconPreloader.preload(menuItemData.getExt_icon());
                            IconPreloader.preload(menuItemData.getExt_a_icon());
                        }

                        // The JSON key becomes the tag, for example an entry under "gift_display"
                        // is tagged "gift_display".
                        menuItemData.setTag(key);

                        tmpMenuItems.add(menuItemData);
                    }

                }
            } catch (JSONException e) {
                // After an exception, the items collected so far are still published below, so the
                // stored list can be partial.
                LogUtils.e("Parse float icon data with exception: " + e.getMessage());
            } catch (Exception e) {
                LogUtils.e("Parse float icon data with exception: " + e.getMessage());
            }

            RastarSdkUser.getInstance().setOutsideMenuData(tmpMenuItems);
        }
    }

    /**
     * 浮标数据解析
     * 单个菜单项
     */
    private static MenuItemData parseMenuItem(String menuItemSrcData) {
        // Only JsonSyntaxException becomes null here; other runtime errors propagate to the catch
        // in parseFloatIcon.
        MenuItemData tmpMenuItem;
        try {
            //This is not a special data type, just parse it.
            tmpMenuItem = new Gson().fromJson(menuItemSrcData, MenuItemData.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            tmpMenuItem = null;
        }

        return tmpMenuItem;
    }


    /**
     * 浮标数据解析
     * 功能菜单
     */
    private static void parseInsideMenu(String menuItemSrcData) {
        List<MenuItemData> menuItems = new ArrayList<>(0);
        JsonParser jsonParser = new JsonParser();
        // Expects a JSON array. Any other value makes getAsJsonArray throw, which ends the
        // outside-key loop in parseFloatIcon and leaves the inside menu unstored.
        JsonArray insideJsonArray = jsonParser.parse(menuItemSrcData).getAsJsonArray();
        for (JsonElement je : insideJsonArray) {
            MenuItemData mi = new Gson().fromJson(je, MenuItemData.class);
            // Each inside item is identified by its display_type field, which picks the URL and
            // becomes the tag; every item has its icons preloaded.
            if ("gift_display".equals(mi.getDisplay_type())) {
                //礼品
                mi.setUrl(ApiUrl.API_GIFT_CENTER);
            } else if ("kefu_display".equals(mi.getDisplay_type())) {
                //客服
                mi.setUrl(ApiUrl.API_SERVICE_SIDE);
            }

            IconPreloader.preload(mi.getExt_icon());
            IconPreloader.preload(mi.getExt_a_icon());
            mi.setTag(mi.getDisplay_type());
            menuItems.add(mi);
        }

        // An empty array still replaces the stored inside menu with an empty list.
        RastarSdkUser.getInstance().setInsideMenuData(menuItems);
    }
}
