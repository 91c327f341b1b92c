/*
 * Drives the game bridge against a local test server to check ads and media reporting: ad
 * readiness and playback answers sent to the game script, reports for role login, role creation,
 * recharge and logout kept in the server's media report list, and the matching events in the
 * Gravity SDK's EVENTS list. Each test first notes how long the script, report or event list is
 * and then inspects only what was added, so tests can share these growing lists. Cache keys a test
 * changes are put back in finally.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import cn.gravity.android.GravityEngineSDK;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.ad.channel.local.DHAd2local;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHSPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

    /**
     * Only the action and role id vary; every other role field is fixed.
     */
    private static void submit(String action, String roleId) {
        Platform.doSubmitUserInfo(action, roleId, "Hero", "1", "S1", "3", "0", "", "", "0", "", "0");
    }

    /** The reports the server got after the first `from`, once `count` of them are in. */
    private static List<Map<String, String>> reports(int from, int count) throws InterruptedException {
        // Settles the game host up to 100 times while fewer than from + count reports exist; with
        // count 0 it never waits, so callers that need late reports settle first.
        for (int i = 0; i < 100 && LoginHost.server.mediaReports().size() < from + count; i++) {
            GameHost.settle();
        }
        List<Map<String, String>> all = LoginHost.server.mediaReports();
        // The result can hold more than count reports, or fewer if the wait ran out, in which case
        // the caller's get(0) or assertion fails.
        return all.subList(from, all.size());
    }

    private static int events() {
        return GravityEngineSDK.EVENTS.size();
    }

    private static List<String> eventsSince(int from) throws InterruptedException {
        GameHost.settle();
        // subList is a view backed by the live list, so callers turn it into a string or test it
        // straight away.
        synchronized (GravityEngineSDK.EVENTS) {
            return GravityEngineSDK.EVENTS.subList(from, GravityEngineSDK.EVENTS.size());
        }
    }

    @Test
    public void initStartsGravityWithTheConfiguredTokenAndChannel() throws Exception {
        LoginHost.start();
        // current() gives the instance that init created; the token is checked on both its config
        // and the instance itself.
        GravityEngineSDK gravity = GravityEngineSDK.current();
        assertNotNull(gravity);
        assertEquals("gravity-game-token", gravity.config.token);
        assertEquals("gravity-game-token", gravity.token);
        assertEquals("game-channel", gravity.channel);
    }

    @Test
    public void couldPlayAdAnswersWhetherThePlacementHasAnAd() throws Exception {
        LoginHost.start();
        // Only p1 is loaded, so "empty" has no ad and answers fail.
        DHAd2local.getInstance().load("p1");
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.couldPlayAd("p1", 1);
        assertEquals("callByNative('ReadyAdCallback', 'success')", GameHost.awaitScript(from, "ReadyAdCallback"));
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.couldPlayAd("empty", 1);
        assertEquals("callByNative('ReadyAdCallback', 'fail')", GameHost.awaitScript(from, "ReadyAdCallback"));
    }

    @Test
    public void showAdPlaysTheLoadedAdOnce() throws Exception {
        LoginHost.start();
        DHAd2local.getInstance().load("p2");
        // PLAYED records each played placement, so the entry at its earlier size is the one this
        // showAd added.
        int played = DHAd2local.PLAYED.size();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.showAd("p2", 1);
        assertEquals("callByNative('showAdCallback', 'success')", GameHost.awaitScript(from, "showAdCallback"));
        assertEquals("p2", DHAd2local.PLAYED.get(played));
        from = CocosJavascriptJavaBridge.scripts().size();
        // A second show of the same placement fails, so a loaded ad plays once.
        Platform.showAd("p2", 1);
        assertEquals("callByNative('showAdCallback', 'fail')", GameHost.awaitScript(from, "showAdCallback"));
    }

    @Test
    public void aRoleLoginIsReportedToTheServerAndGravity() throws Exception {
        LoginHost.start();
        String account = LoginHost.guestLogin();
        int from = LoginHost.server.mediaReports().size();
        int tracked = events();
        // One loginSuccess gives exactly one report, with media gravity, event login, the role and
        // the guest's account id, and one Gravity login event.
        submit("loginSuccess", "r1");
        Map<String, String> report = reports(from, 1).get(0);
        assertEquals("gravity", report.get("media"));
        assertEquals("login", report.get("eventName"));
        assertEquals("r1", report.get("roleId"));
        assertEquals(account, report.get("accountId"));
        assertEquals("[login]", eventsSince(tracked).toString());

        // levelUp adds no report, so the count stays at from + 1.
        submit("levelUp", "r1");
        GameHost.settle();
        assertEquals(from + 1, LoginHost.server.mediaReports().size());
    }

    @Test
    public void aNewRoleIsReportedAndGravityIsToldUnlessTheServerReportsIt() throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
        int from = LoginHost.server.mediaReports().size();
        int tracked = events();
        submit("createRole", "r2");
        assertEquals("register", reports(from, 1).get(0).get("eventName"));
        assertEquals("[register]", eventsSince(tracked).toString());

        // Once the server marks gravity as reporting for itself, it still records register but the
        // app tracks no Gravity event; the flag is reset in finally so later tests see the
        // default.
        LoginHost.server.setSelfReporting("gravity", true);
        try {
            tracked = events();
            submit("createRole", "r3");
            // from + 1 skips the report from the first createRole.
            assertEquals("register", reports(from + 1, 1).get(0).get("eventName"));
            assertEquals("[]", eventsSince(tracked).toString());
        } finally {
            LoginHost.server.setSelfReporting("gravity", false);
        }
    }

    /** A guest's recharge of the amount in fen as role r1, its order paid or not; returns the order. */
    private static String recharge(String fen, boolean paid) throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
        // The role login adds a login report before the pay report, which is why callers wait for
        // two reports and filter for pay.
        submit("loginSuccess", "r1");
        GameHost.settle();
        int from = CocosJavascriptJavaBridge.scripts().size();
        PayTest.recharge(fen);
        WebView page = PayTest.payPage();
        String order = PayTest.newestOrder();
        if (paid) {
            // Only a paid order is marked on the server; the return page loads the same way either
            // way, and payCallback answers success or fail by that mark.
            LoginHost.server.markPaid(order);
        }
        PayTest.pageGoes(page, PayTest.returnUrl(true));
        assertEquals("callByNative('payCallback', '" + (paid ? "success" : "fail") + "')", PayTest.awaitPay(from));
        return order;
    }

    private static long payReports(int from) throws InterruptedException {
        GameHost.settle();
        // reports does not wait when count is 0, so settling first lets late pay reports arrive.
        return reports(from, 0).stream().filter(r -> "pay".equals(r.get("eventName"))).count();
    }

    @Test
    public void aPaidRechargeIsReportedInYuanAndTrackedInFen() throws Exception {
        // Before the first LoginHost.start there may be no server yet, so counting starts at 0.
        int from = LoginHost.server == null ? 0 : LoginHost.server.mediaReports().size();
        int tracked = events();
        String order = recharge("1999", true);
        Map<String, String> pay = reports(from, 2).stream().filter(r -> "pay".equals(r.get("eventName"))).findFirst().get();
        // 1999 fen is reported to the server as 19.99, while the Gravity pay event keeps the fen
        // amount, the currency and the order id.
        assertEquals("19.99", pay.get("money"));
        assertTrue(eventsSince(tracked).contains("pay 1999 CNY " + order));

        from = LoginHost.server.mediaReports().size();
        // An unpaid order sends no pay report.
        recharge("600", false);
        assertEquals(0, payReports(from));
    }

    @Test
    public void logoutIsReportedWithTheAccountThatLoggedOut() throws Exception {
        LoginHost.start();
        String account = LoginHost.guestLogin();
        submit("loginSuccess", "r1");
        GameHost.settle();
        int from = LoginHost.server.mediaReports().size();
        int tracked = events();
        int scripts = CocosJavascriptJavaBridge.scripts().size();
        Platform.loginOut();
        assertNotNull(GameHost.awaitScript(scripts, "loginOutBack"));
        Map<String, String> report = reports(from, 1).get(0);
        assertEquals("logout", report.get("eventName"));
        assertEquals(account, report.get("accountId"));
        assertEquals("[logout]", eventsSince(tracked).toString());
    }

    @Test
    public void thePayReportCanBeTurnedOffAndItsMoneyScaled() throws Exception {
        try {
            // "false" turns the pay report off; an empty value restores the default.
            CacheManager.put("dh_media_upload_pay", "false");
            int from = LoginHost.server == null ? 0 : LoginHost.server.mediaReports().size();
            recharge("600", true);
            assertEquals(0, payReports(from));

            CacheManager.put("dh_media_upload_pay", "");
            CacheManager.put("dh_scale_price_discount", "0.5");
            from = LoginHost.server.mediaReports().size();
            recharge("600", true);
            // With discount 0.5, 600 fen is 6.00 × 0.5, reported as "3.000".
            assertEquals("3.000", reports(from, 2).stream().filter(r -> "pay".equals(r.get("eventName"))).findFirst().get().get("money"));
        } finally {
            CacheManager.put("dh_media_upload_pay", "");
            CacheManager.put("dh_scale_price_discount", "");
        }
    }

    @Test
    public void gravityIsToldEvenWhenTheReportServerCannotBeReached() throws Exception {
        AppActivity game = LoginHost.start();
        LoginHost.guestLogin();
        android.content.SharedPreferences table = DHSPUtils.getInstance(game).getSharedPreferences("dalvadex_config");
        JSONObject urls = new JSONObject(table.getString("dalvadex_config_json", "{}"));
        // Points media_upload_judge in the stored URL table at port 1 on this machine, which the
        // test treats as unreachable; the Gravity event must still arrive.
        table.edit().putString("dalvadex_config_json", urls.put("media_upload_judge", "http://127.0.0.1:1/media/upload_judge").toString()).commit();
        int tracked = events();
        submit("loginSuccess", "r1");
        // Polls up to 50 settles, since the failed request can delay the event.
        for (int i = 0; i < 50 && eventsSince(tracked).isEmpty(); i++) {
            GameHost.settle();
        }
        assertEquals("[login]", eventsSince(tracked).toString());
    }

    @Test
    public void withoutAnAdChannelNoAdIsReady() throws Exception {
        LoginHost.start();
        DHAd2local.getInstance().load("p3");
        try {
            // An empty dh_adName means no ad channel, so even a loaded placement answers fail for
            // both readiness and show; "local" is restored afterwards.
            CacheManager.put("dh_adName", "");
            int from = CocosJavascriptJavaBridge.scripts().size();
            Platform.couldPlayAd("p3", 1);
            assertEquals("callByNative('ReadyAdCallback', 'fail')", GameHost.awaitScript(from, "ReadyAdCallback"));
            Platform.showAd("p3", 1);
            assertEquals("callByNative('showAdCallback', 'fail')", GameHost.awaitScript(from, "showAdCallback"));
        } finally {
            CacheManager.put("dh_adName", "local");
        }
    }
}
