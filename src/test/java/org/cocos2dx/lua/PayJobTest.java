package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.GoogleApiAvailability;
import com.rastargames.auroralegend.R;
import com.solrotra.sdk.oversea.na.pay.dialog.PayingDialog;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.BackendServer;
import standin.PlayStore;

/** Lua's pay and SKU query against the stand-in server and the Play store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest extends GameTestBase {

    /** Lua pays for a product of the server's catalogue (callback id 5); waits for Lua's answer or a new dialog. */
    private static String pay(String money, String sku) throws InterruptedException {
        // The wait ends on Lua's answer or on a dialog newer than this one.
        Dialog before = ShadowDialog.getLatestDialog();
        startPay(money, sku);
        runUntil(() -> receivedStart("#5(") != null || ShadowDialog.getLatestDialog() != before);
        // Null when a dialog appeared before Lua got an answer.
        return receivedStart("#5(");
    }

    /** Lua pays once the SDK's 3 s busy window after a pay has passed. */
    private static void startPay(String money, String sku) {
        // Moves the looper's clock past the 3 s window, so a pay made right after another is not
        // turned away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Clears earlier calls, so only this pay's "#5(" counts.
        Cocos2dxLuaJavaBridge.RECEIVED.clear();
        AppActivity.pay(money, "G1", sku, "{\"currency\":\"USD\"}", "r1", "Role", "3", "z1", "Zone", 5);
    }

    /** The purchase goes through at Play outside the game's purchase flow, with the payload naming the order. */
    private String buyAtPlay(String sku, String money, String order) throws Exception {
        PlayStore.setPays(true);
        // Reads the logged-in user's uid, so this needs a login first.
        String payload = new JSONObject().put("uid", RastarSdkUser.getInstance().getAccountInfo().getUserDetail().getUid())
                .put("order_no", order).put("order_amt", money).put("product_id", sku)
                .put("product_name", sku).put("notify_url", server.url("notify")).toString();
        PlayStore.buy(activity.getPackageName(), sku, payload);
        return order;
    }

    /** Lua's pay of sku1 is not paid; then the user pays for its order at Play. */
    private String paidAtPlayAfterLuaGaveUp() throws Exception {
        launchAndInit();
        login();
        assertEquals("#5(1)", pay("0.99", "sku1"));
        // The order that the unpaid pay above left on the server.
        return buyAtPlay("sku1", "0.99", lastOrder());
    }

    /**
     * This is the newest order only while orders() iterates in the order the orders were made.
     */
    private String lastOrder() {
        String last = null;
        for (String order : server.orders().keySet()) last = order;
        return last;
    }

    private boolean hit(String path, String param, String value) {
        for (BackendServer.Hit hit : server.hits()) {
            if (hit.path.equals(path) && value.equals(hit.params.get(param))) return true;
        }
        return false;
    }

    @Test
    public void unpaidByDefaultGivesLuaOneAndLeavesTheOrderUnpaid() throws Exception {
        launchAndInit();
        login();
        assertEquals("#5(1)", pay("0.99", "sku1"));
        assertEquals(1, server.orders().size());
        // False marks an order that is not paid.
        assertFalse(server.orders().values().iterator().next());
    }

    @Test
    public void paidIsCheckedAtNotifyUrlConsumedAndGivesLuaZero() throws Exception {
        launchAndInit();
        login();
        // Set before the pay, so the purchase goes through at Play.
        PlayStore.setPays(true);
        assertEquals("#5(0)", pay("4.99", "sku2"));
        String order = lastOrder();
        assertTrue(server.orders().get(order));
        assertTrue(hit("notify", "r_order_no", order));
        // Owned purchases are empty once the purchase is consumed.
        assertTrue(PlayStore.getOwned().isEmpty());
        // The order is then confirmed with the server, and the purchase reported to tracking.
        runUntil(() -> hit("query_order_status", "order_no", order) && AppsFlyerLib.getInstance().getTrackedEvents().stream()
                .anyMatch(e -> e.name.equals("rs_purchase") && "4.99".equals(e.values.get("rs_revenue"))));
    }

    @Test
    public void purchaseLeftUndeliveredIsDeliveredAtNextInitUnlessTheServerRefusesIt() throws Exception {
        String order = paidAtPlayAfterLuaGaveUp();
        // "R0" is an order the server never issued.
        buyAtPlay("sku2", "4.99", "R0");
        restart();
        // The unpaid order is delivered, R0 is sent to notify, and only one purchase is still
        // owned.
        runUntil(() -> server.orders().get(order) && hit("notify", "r_order_no", "R0") && PlayStore.getOwned().size() == 1);
        // The receipt of an order the server never issued is not consumed: it stays owned.
        assertEquals("sku2", PlayStore.getOwned().get(0)[2]);
    }

    @Test
    public void buyingAnItemStillOwnedDeliversTheOwnedPurchase() throws Exception {
        String order = paidAtPlayAfterLuaGaveUp();
        // startPay rather than pay: the wait is on the server and the store, not on Lua's answer.
        startPay("0.99", "sku1");
        runUntil(() -> server.orders().get(order) && PlayStore.getOwned().isEmpty());
    }

    @Test
    public void purchaseCompletedAtPlayIsDeliveredWhenPlayBroadcastsIt() throws Exception {
        String order = paidAtPlayAfterLuaGaveUp();
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        runUntil(() -> server.orders().get(order) && PlayStore.getOwned().isEmpty());
    }

    @Test
    public void orderRefusedByTheServerGivesLuaOne() throws Exception {
        launchAndInit();
        login();
        // Not the catalogue's price.
        assertEquals("#5(1)", pay("1.50", "sku1"));
        // An account the server forbids to pay: a prompt, and Lua hears when it is confirmed.
        server.freeze(RastarSdkUser.getInstance().getAccountInfo().getUserDetail().getUid());
        // Null: the prompt came up before Lua heard anything.
        assertEquals(null, pay("0.99", "sku1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rsdk_btn_alert_dialog_positive).performClick();
        runUntil(() -> receivedStart("#5(") != null);
        assertEquals("#5(1)", receivedStart("#5("));
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void notLoggedInFailsWithoutAnOrder() throws Exception {
        launchAndInit();
        assertEquals("#5(1)", pay("0.99", "sku1"));
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void withoutPlayServicesThePayGivesLuaOne() throws Exception {
        launchAndInit();
        login();
        // Switched off after init and login, so only the pay sees Play services missing.
        GoogleApiAvailability.setAvailable(false);
        assertEquals("#5(1)", pay("0.99", "sku1"));
    }

    /** Lua pays; the order offers web pay, so the payment selector shows: the user picks one of its choices. */
    private static void payAndChoose(int choice) throws InterruptedException {
        // Null: the selector is shown before Lua gets an answer.
        assertEquals(null, pay("0.99", "sku1"));
        Thread.sleep(1000); // the selector ignores a choice within 1 s of the last one
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    @Test
    public void orderOfferingWebPayLetsTheUserCloseOrPayAtPlayOrOnTheWebPage() throws Exception {
        server.offerWebPay("0FGX3kuc");
        launchAndInit();
        login();
        // Closing the selector gives Lua 1.
        payAndChoose(R.id.rs_ibtn_pay_selector_close);
        assertEquals("#5(1)", receivedStart("#5("));
        // Set before Google pay is picked, so that purchase succeeds.
        PlayStore.setPays(true);
        payAndChoose(R.id.rs_ll_pay_selector_google_pay);
        runUntil(() -> receivedStart("#5(") != null);
        assertEquals("#5(0)", receivedStart("#5("));
        payAndChoose(R.id.rs_ll_pay_selector_other_pay);
        Dialog paying = ShadowDialog.getLatestDialog();
        assertTrue(paying instanceof PayingDialog && paying.isShowing());
        WebView page = paying.findViewById(R.id.rs_ppid_webview);
        assertEquals(server.url("web/pay") + "?showTitlebar=1", shadowOf(page).getLastLoadedUrl());
        // The page's script tells the game that the user paid; the order is then checked with the server.
        ((PayingDialog.PayJsInterface) shadowOf(page).getJavascriptInterface("payUtils")).paySuccess();
        runUntil(() -> receivedStart("#5(") != null);
        assertEquals("#5(0)", receivedStart("#5("));
        String order = lastOrder();
        runUntil(() -> hit("query_order_status", "order_no", order));
    }

    @Test
    public void googlePayChosenWhileAnotherPurchaseRunsIsRefusedAndTheRunningOneReachesLua() throws Exception {
        server.offerWebPay("0FGX3kuc");
        launchAndInit();
        login();
        PlayStore.setPays(true);
        // The first selector stays open while payAndChoose opens a second one and starts a Google
        // purchase from it.
        assertEquals(null, pay("0.99", "sku1"));
        Dialog first = ShadowDialog.getLatestDialog();
        payAndChoose(R.id.rs_ll_pay_selector_google_pay);
        Thread.sleep(1100); // past the selector's 1 s
        // The Google pay choice on the first selector, while the purchase from the second is still
        // running.
        first.findViewById(R.id.rs_ll_pay_selector_google_pay).performClick();
        runUntil(() -> receivedStart("#5(") != null);
        assertEquals("#5(0)", receivedStart("#5("));
        // The first order stays unpaid and the second is paid.
        assertEquals(Arrays.asList(false, true), new ArrayList<>(server.orders().values()));
    }

    @Test
    public void querySkuHandsLuaTheDetailsOfTheSkusAskedFor() throws Exception {
        launchAndInit();
        // Asks for three SKUs; callback id 6.
        AppActivity.querySku("sku2|sku9|sku1", "inapp", "\\|", 6);
        runUntil(() -> receivedStart("#6(") != null);
        String call = receivedStart("#6(");
        // Strips "#6(" and the closing ")" to leave the JSON array.
        JSONArray skus = new JSONArray(call.substring(3, call.length() - 1));
        // Three asked for, two returned: a SKU the store does not sell gives no entry.
        assertEquals(2, skus.length());
        assertEquals("sku2", skus.getJSONObject(0).getString("productId"));
        // Entries follow the order asked for, so index 1 is sku1 at $0.99.
        assertEquals("$0.99", skus.getJSONObject(1).getString("price"));
    }
}
