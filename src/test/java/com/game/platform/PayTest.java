/*
 * Tests the recharge path: after a login, Platform.recharge makes the test server create an order
 * and opens the pay web page at it, and payCallback reaches the script once the page hits a return
 * or cancel address and the order has been checked. The static helpers are shared steps: recharge
 * fixes every argument but the price, pageGoes feeds a URL to the page's WebViewClient, and
 * awaitPay waits out the order check. Refusal tests count server requests and started activities
 * to show that no order and no window came of a call.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Request paths the tests count on the test server: ORDER for order creation, VERIFY for the
     * order check after the page returns.
     */
    private static final String ORDER = "/sdk/requestorder.aspx";
    private static final String VERIFY = "/sdk/order.aspx";

    static void recharge(String money) {
        // Only the price varies; the other arguments come back in the order, for example item1 as
        // proid and role1 as roleid, with dc, g1, a1 and ord1 inside the memo.
        Platform.recharge("1", "S1", "item1", "ord1", "role1", "1", "g1", "a1", "Gem", money, "dc", "");
    }

    /** The pay window the recharge opened, and the order the server made for it. */
    static WebView payPage() throws Exception {
        ProtocolWebActivity window = LoginHost.window(ProtocolWebActivity.class);
        return (WebView) LoginHost.view(window, "dalvadex_protocol_webview");
    }

    private int from;

    /** A guest's recharge of 600 up to its pay page; `from` marks the scripts before it. */
    private WebView rechargeAsGuest() throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
        // Logs are cleared after the guest login, so payEventLogged sees only lines from this
        // recharge on.
        ShadowLog.clear();
        from = CocosJavascriptJavaBridge.scripts().size();
        recharge("600");
        return payPage();
    }

    static String newestOrder() {
        // Last key in the map's iteration order, or null when the server holds no orders.
        String last = null;
        for (String order : LoginHost.server.orders().keySet()) {
            last = order;
        }
        return last;
    }

    /** The page goes to the URL, as its own navigation would. */
    static void pageGoes(WebView page, String url) throws InterruptedException {
        // The page's WebViewClient is called directly with the URL, and settle runs whatever that
        // starts before the caller checks.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        GameHost.settle();
    }

    static String returnUrl(boolean back) {
        // back=1 is the return address and back=0 the cancel address; the port is read from the
        // test server on each call.
        return "http://127.0.0.1:" + LoginHost.server.port() + "/sdk/apipayaction.aspx?back=" + (back ? 1 : 0);
    }

    /** The pay answer, which may wait out the verify order's retries. */
    static String awaitPay(int from) throws InterruptedException {
        // Up to four waits for payCallback: the first script found is returned, and null after
        // four empty waits.
        for (int i = 0; i < 4; i++) {
            String script = GameHost.awaitScript(from, "payCallback");
            if (script != null) {
                return script;
            }
        }
        return null;
    }

    private static boolean payEventLogged() {
        // Matches a DHLogger line starting with the pay event tag and carrying 600, the amount
        // rechargeAsGuest pays.
        return ShadowLog.getLogsForTag("DHLogger").stream().anyMatch(l -> l.msg.startsWith("450003::GAME_SERVER_PAY|401|") && l.msg.contains("600"));
    }

    @Test
    public void anUnpaidOrderReturnedFromThePageFails() throws Exception {
        // The server may not exist before the first start in this run, so the count then begins at
        // 0; one recharge must add exactly one order.
        int orders = LoginHost.server == null ? 0 : LoginHost.server.orders().size();
        WebView page = rechargeAsGuest();
        assertEquals(orders + 1, LoginHost.server.orders().size());
        String order = newestOrder();
        String account = CacheManager.getString("accountid");
        Map<String, String> fields = LoginHost.server.orders().get(order);
        assertEquals("item1", fields.get("proid"));
        assertEquals("600", fields.get("price"));
        assertEquals("1", fields.get("pronum"));
        assertEquals("role1", fields.get("roleid"));
        assertEquals("1", fields.get("areaid"));
        assertEquals(account, fields.get("userid"));
        // The memo is Base64 of a JSON object holding the recharge's dc, goodsid, actid, orderid
        // and roleid plus the platform name, compared as one string in that key order.
        JSONObject memo = new JSONObject(new String(Base64.decode(fields.get("memo"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("{\"dc\":\"dc\",\"platform\":\"android\",\"goodsid\":\"g1\",\"actid\":\"a1\",\"orderid\":\"ord1\",\"roleid\":\"role1\"}", memo.toString());
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/pay/order", loaded.getPath());
        assertEquals(order, loaded.getQueryParameter("orderId"));

        pageGoes(page, returnUrl(true));
        // The return address on an order the server still holds unpaid ends in fail, and no pay
        // event is logged.
        assertEquals("callByNative('payCallback', 'fail')", awaitPay(from));
        assertFalse(payEventLogged());
    }

    @Test
    public void aPaidOrderReturnedFromThePageSucceeds() throws Exception {
        WebView page = rechargeAsGuest();
        LoginHost.server.markPaid(newestOrder());
        pageGoes(page, returnUrl(true));
        assertEquals("callByNative('payCallback', 'success')", awaitPay(from));
        assertTrue(payEventLogged());
    }

    @Test
    public void closingThePayWindowFailsAndLeavesTheOrderUnpaid() throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
        int from = CocosJavascriptJavaBridge.scripts().size();
        recharge("600");
        ProtocolWebActivity window = LoginHost.window(ProtocolWebActivity.class);
        // Closing the window answers fail without any order check: the VERIFY count is the same
        // before and after.
        int verifies = LoginHost.server.requests(VERIFY);
        LoginHost.click(LoginHost.view(window, "dalvadex_protocol_close"));
        assertEquals("callByNative('payCallback', 'fail')", awaitPay(from));
        assertTrue(window.isFinishing());
        assertEquals(verifies, LoginHost.server.requests(VERIFY));
    }

    private static void refusedWithoutWindow() throws Exception {
        int from = CocosJavascriptJavaBridge.scripts().size();
        recharge("600");
        assertEquals("callByNative('payCallback', 'fail')", awaitPay(from));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anExpiredOrEndedLoginGetsNoOrderAndNoWindow() throws Exception {
        LoginHost.start();
        LoginHost.newAccountLogin("payer1");
        // With the token expired on the server, and again after logging out, recharge fails
        // without a window, and the order count stays where it was before both tries.
        LoginHost.server.expireToken("payer1");
        int orders = LoginHost.server.orders().size();
        refusedWithoutWindow();

        Platform.loginOut();
        GameHost.settle();
        refusedWithoutWindow();
        assertEquals(orders, LoginHost.server.orders().size());
    }

    @Test
    public void aPriceWithCentsOrARechargeBeforeLoginFailsWithoutAnOrder() throws Exception {
        LoginHost.start();
        int asked = LoginHost.server.requests(ORDER);
        int from = CocosJavascriptJavaBridge.scripts().size();
        recharge("600");
        assertEquals("callByNative('payCallback', 'fail')", awaitPay(from));
        LoginHost.guestLogin();
        from = CocosJavascriptJavaBridge.scripts().size();
        // A price with cents fails like a recharge before login, and neither reaches the order
        // request.
        recharge("6.99");
        assertEquals("callByNative('payCallback', 'fail')", awaitPay(from));
        assertEquals(asked, LoginHost.server.requests(ORDER));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void querySkusFailsOnTheOwnChannel() throws Exception {
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.querySkus("a,b");
        assertEquals("callByNative('querySkusCallback', 'fail')", GameHost.awaitScript(from, "querySkusCallback"));
    }

    @Test
    public void rateStarOpensTheStorePageWhenTheDeviceHasAStore() throws Exception {
        AppActivity game = GameHost.launch();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.rateStar();
        assertEquals("callByNative('rateStarCallback', '1')", GameHost.awaitScript(from, "rateStarCallback"));

        Intent review = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        // Registering a resolver for this package's market details intent makes rateStar answer 0
        // and start that intent.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(review, store);
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.rateStar();
        assertEquals("callByNative('rateStarCallback', '0')", GameHost.awaitScript(from, "rateStarCallback"));
        assertEquals(review.getData(), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void aRefusedOrderIsAskedOnceOrFourTimesOnTestServers() throws Exception {
        AppActivity game = LoginHost.start();
        LoginHost.guestLogin();
        Platform.loginOut();
        GameHost.settle();
        int asked = LoginHost.server.requests(ORDER);
        refusedWithoutWindow();
        // Without dh_serverId the refused order is requested once; with it set to 9999 the next
        // refusal adds four more, so the total reaches asked + 1 + 4 = asked + 5.
        assertEquals(asked + 1, LoginHost.server.requests(ORDER));
        android.os.Bundle config = DHFramework.getInstance().getConf(game).DATA;
        try {
            config.putInt("dh_serverId", 9999);
            refusedWithoutWindow();
            assertEquals(asked + 5, LoginHost.server.requests(ORDER));
        } finally {
            config.remove("dh_serverId");
        }
    }

    @Test
    public void anUnpaidOrderIsCheckedFourTimesAndTheAdvertDataNamesTheServerOrder() throws Exception {
        WebView page = rechargeAsGuest();
        int verifies = LoginHost.server.requests(VERIFY);
        pageGoes(page, returnUrl(true));
        assertNotNull(awaitPay(from));
        // Returning an unpaid order makes four VERIFY requests before payCallback, and the logged
        // pay data names the server's order id rather than the game's ord1.
        assertEquals(verifies + 4, LoginHost.server.requests(VERIFY));
        String order = newestOrder();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("pay data:") && l.msg.contains("\"orderid\":\"" + order + "\"")));
    }

    @Test
    public void thePayPageEndsOnlyAtTheServersReturnAndCancelAddresses() throws Exception {
        WebView page = rechargeAsGuest();
        LoginHost.server.markPaid(newestOrder());
        // An address on the server other than the return and cancel ones is not taken over, so the
        // page keeps loading it itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:" + LoginHost.server.port() + "/pay/order/step2"));
        pageGoes(page, returnUrl(false));
        assertEquals("a cancelled page fails even for a paid order", "callByNative('payCallback', 'fail')", awaitPay(from));

        from = CocosJavascriptJavaBridge.scripts().size();
        recharge("600");
        page = payPage();
        LoginHost.server.markPaid(newestOrder());
        pageGoes(page, "http://127.0.0.1:" + LoginHost.server.port() + "/sdk/alipay_callback.aspx?trade=1");
        assertEquals("callByNative('payCallback', 'success')", awaitPay(from));
    }
}
