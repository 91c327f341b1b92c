/*
 * Drives the tools plugin's events through DALVADEXHelper.exec the way the game script sends them,
 * and checks the callbacks, started activities, dialogs and log lines that result. Most tests
 * start the game and log in through LoginHost, whose in-process server issues the tokens, codes
 * and bound phones that the assertions read back. exec builds the tools call, records each
 * callback as "requestCode/resultCode/data" and settles until enough answers arrive, and data
 * trims such an answer to its JSON part. logged and bindingWindow poll in the same way, one for a
 * log line and the other for the binding dialog.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DALVADEXHelper;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.channel.taptap.DHPlatform2taptap;
import com.dh.platform.channel.tools.binding.DHBindingPhone;
import com.dh.platform.channel.tools.network.SelfTest;
import com.dh.platform.channel.tools.ui.EmailBandDialog;
import com.dh.platform.widget.splash.BaseSpashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsEventsTest {
    /**
     * The game activity the current test started, which exec passes to every call, so each test
     * sets it through loggedIn, LoginHost.start or GameHost.launch before its first exec.
     */
    private AppActivity game;

    /** A tools event as the game sends it; the answers it got once `count` are in. */
    private List<String> exec(String event, String key, JSONObject params, int count) throws Exception {
        List<String> answers = new ArrayList<>();
        // A null params becomes an empty jsonstring, which is how the tests send events that take
        // no parameters.
        JSONObject call = new JSONObject().put("plugin_type", "tools").put("unionsdk_type", "platform")
                .put("event_type", event).put("event_key", key).put("jsonstring", params == null ? "" : params.toString());
        // The callback may run later on a settle rather than inside exec, so answers is filled
        // from both places.
        DALVADEXHelper.getInstance().exec(game, call.toString(), (requestCode, resultCode, data) -> answers.add(requestCode + "/" + resultCode + "/" + data));
        // Settles at most 25 times. With count 0 the loop never runs, so callers of events that
        // give no answer do their own waiting (page, logged, a dialog lookup). If fewer than count
        // answers arrived, the short list is returned anyway and the caller's get(0) throws.
        for (int i = 0; i < 25 && answers.size() < count; i++) {
            GameHost.settle();
        }
        return answers;
    }

    /**
     * Cuts from the first '{' to drop the "requestCode/resultCode/" prefix; for example
     * "99/0/{\"data\":\"x\"}" gives {"data":"x"}. An answer with no brace makes indexOf return -1,
     * and substring then throws.
     */
    private static JSONObject data(String answer) throws Exception {
        return new JSONObject(answer.substring(answer.indexOf('{')));
    }

    /**
     * Starts the game and logs in as a guest, returning the account id that tests compare with the
     * account the server maps a token to.
     */
    private String loggedIn() throws Exception {
        game = LoginHost.start();
        return LoginHost.guestLogin();
    }

    /**
     * All three token events must produce a token that the server maps back to the logged-in
     * account. reqAuthExchangeToken returns the token itself, reqMiniGameUrl puts it in a
     * /minigame/index.html address, and exchanUrlGetoken adds it to the given url, keeps that
     * url's a=1 and answers with request code 99 and result 0.
     */
    @Test
    public void tokenEventsAnswerWithATokenIssuedForTheLogin() throws Exception {
        String account = loggedIn();
        String token = data(exec("reqAuthExchangeToken", "", new JSONObject(), 1).get(0)).getString("data");
        assertEquals(account, LoginHost.server.serviceAccount(token));
        Uri mini = Uri.parse(data(exec("reqMiniGameUrl", "", null, 1).get(0)).getString("data"));
        assertEquals("/minigame/index.html", mini.getPath());
        assertEquals(account, LoginHost.server.serviceAccount(mini.getQueryParameter("token")));
        List<String> page = exec("exchanUrlGetoken", "", new JSONObject().put("url", "https://example.org/p?a=1"), 1);
        assertTrue(page.get(0), page.get(0).startsWith("99/0/"));
        Uri url = Uri.parse(data(page.get(0)).getString("data"));
        assertEquals("1", url.getQueryParameter("a"));
        assertEquals(account, LoginHost.server.serviceAccount(url.getQueryParameter("token")));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsGetsNoToken() throws Exception {
        game = LoginHost.start();
        LoginHost.newAccountLogin("token1");
        LoginHost.server.expireToken("token1");
        assertEquals("", data(exec("reqAuthExchangeToken", "", new JSONObject(), 1).get(0)).getString("data"));
        assertTrue(exec("exchanUrlGetoken", "", new JSONObject().put("url", "https://example.org/p"), 1).get(0).startsWith("99/1/"));
    }

    /**
     * browser gives no callback, so count is 0. page waits for the web dialog, and loaded reads
     * the address its WebView last loaded, which must carry a token for this account.
     */
    @Test
    public void browserOpensTheUrlWithAToken() throws Exception {
        String account = loggedIn();
        exec("browser", "", new JSONObject().put("url", "https://example.org/news"), 0);
        Uri url = ToolsTest.loaded(ToolsTest.page());
        assertEquals("/news", url.getPath());
        assertEquals(account, LoginHost.server.serviceAccount(url.getQueryParameter("token")));
    }

    /**
     * A scheme address must become an ACTION_VIEW intent carrying that address, while the game's
     * own package name starts the package's launch activity, BaseSpashActivity.
     */
    @Test
    public void jumpOtherAppOpensTheSchemeOrThePackage() throws Exception {
        game = GameHost.launch();
        exec("jumpOtherApp", "myapp://open", null, 0);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("myapp://open", view.getDataString());
        exec("jumpOtherApp", game.getPackageName(), null, 0);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseSpashActivity.class.getName(), launch.getComponent().getClassName());
    }

    /**
     * The same parameters go to the server's weburl.aspx with each of the three methods, and every
     * answer must be request 125, result 0, with a body whose code is 0. Port 1 on the loopback is
     * used as an address that refuses the connection, and it must be answered with result 1.
     */
    @Test
    public void httpRequestAnswersTheBodyOrTheFailure() throws Exception {
        loggedIn();
        String url = "http://127.0.0.1:" + LoginHost.server.port() + "/sdk/weburl.aspx";
        JSONObject params = new JSONObject().put("url", url).put("paramJsonObject", new JSONObject().put("key", "none"));
        for (String method : new String[]{"get", "postForm", "postJson"}) {
            List<String> answers = exec("httpRequest", method, params, 1);
            assertTrue(method + " " + answers, answers.get(0).startsWith("125/0/{\"code\":0"));
        }
        List<String> failed = exec("httpRequest", "get", new JSONObject().put("url", "http://127.0.0.1:1/"), 1);
        assertTrue(failed.toString(), failed.get(0).startsWith("125/1/"));
    }

    /**
     * forceUpdateGame gives no answer. The channel singleton's forceUpdates counter is read first
     * so that any earlier count does not matter, and it must rise by exactly one.
     */
    @Test
    public void forceUpdateGameReachesTaptap() throws Exception {
        game = GameHost.launch();
        int before = DHPlatform2taptap.getInstance().forceUpdates;
        exec("forceUpdateGame", "", null, 0);
        assertEquals(before + 1, DHPlatform2taptap.getInstance().forceUpdates);
    }

    /**
     * A well-formed address is stored on the server for the account and answered 99/0, with
     * event_type sendemail in the data. A malformed one is answered 99/1. With no parameters the
     * event instead opens EmailBandDialog on the game to ask for the address.
     */
    @Test
    public void sendemailStoresTheAddressOrAsksForIt() throws Exception {
        String account = loggedIn();
        List<String> sent = exec("sendemail", "", new JSONObject().put("email", "hero@example.org").put("nickname", "Hero"), 1);
        assertEquals("sendemail", data(sent.get(0)).getString("event_type"));
        assertTrue(sent.get(0), sent.get(0).startsWith("99/0/"));
        assertEquals("hero@example.org", LoginHost.server.email(account));
        assertTrue(exec("sendemail", "", new JSONObject().put("email", "not-an-address"), 1).get(0).startsWith("99/1/"));

        exec("sendemail", "", null, 0);
        assertTrue(LoginHost.dialog(game, EmailBandDialog.class).isAdded());
    }

    /**
     * An unknown event_key must produce exactly one answer: the binding request code, result 1 and
     * the fixed refusal text.
     */
    @Test
    public void anUnknownBindingStepIsRefused() throws Exception {
        game = GameHost.launch();
        assertEquals(List.of(DHBindingPhone.REQ_BIND_PHONE + "/1/找不到目标事件"), exec("bindUserPhone", "unknown", new JSONObject(), 1));
    }

    /**
     * Calls the websocket probe directly. The probe must return false and keep the
     * ConnectException text in the report's result field.
     */
    @Test
    public void aRefusedWebSocketProbeKeepsItsError() throws Exception {
        JSONObject report = new JSONObject();
        assertFalse(SelfTest.WS.test(new JSONObject().put("host", "ws://127.0.0.1:1/"), report));
        assertTrue(report.toString(), report.optString("result").contains("ConnectException"));
    }

    /**
     * Polls up to 100 settles for a DHLogger message that starts with the event name followed by
     * '|', and returns the first match or null. Callers clear ShadowLog first so that a line from
     * an earlier run cannot match.
     */
    private static String logged(String event) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DHLogger")) {
                if (item.msg.startsWith(event + "|")) {
                    return item.msg;
                }
            }
            GameHost.settle();
        }
        return null;
    }

    /**
     * Writes the networkCheck config straight into CacheManager. It lists one reachable and one
     * refused TCP host, the server's HTTP root, a refused websocket and a DNS name, so every probe
     * type runs. The dialog first lists the four types. After the start button it must end with
     * the failure message, because some hosts refuse. The TCP log line holds both outcome words,
     * one for each host.
     */
    @Test
    public void networkCheckProbesTheConfiguredHostsAndLogsEachType() throws Exception {
        game = LoginHost.start();
        int open = LoginHost.server.port();
        CacheManager.put("networkCheck", new JSONObject()
                .put("TCP", new JSONArray().put("127.0.0.1:" + open).put("127.0.0.1:1"))
                .put("HTTP", new JSONArray().put("http://127.0.0.1:" + open + "/"))
                .put("WS", new JSONArray().put("ws://127.0.0.1:1/"))
                .put("DNS", new JSONArray().put("localhost")).toString());
        ShadowLog.clear();
        exec("networkCheck", "", null, 0);
        // The newest dialog is the self-test window that exec just opened, and its views are found
        // by tag.
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView message = window.findViewWithTag("self_test_message");
        assertEquals("将诊断：TCP/HTTP/WS/DNS", message.getText().toString());
        LoginHost.click(window.findViewWithTag("self_test_start"));
        // Up to 100 settles, stopping as soon as the message starts with the completion prefix.
        for (int i = 0; i < 100 && !message.getText().toString().startsWith("诊断完成"); i++) {
            GameHost.settle();
        }
        assertEquals("诊断完成，网络异常，报告已上传", message.getText().toString());
        String tcp = logged("000000::SDK_CLIENT_NETWORK_TCP");
        assertTrue(tcp, tcp.contains("正常") && tcp.contains("异常"));
        assertTrue(logged("000000::SDK_CLIENT_NETWORK_WS").contains("ConnectException"));

        // An empty config string leaves nothing to probe, so the newly opened dialog shows the
        // nothing-to-check text.
        CacheManager.put("networkCheck", "");
        exec("networkCheck", "", null, 0);
        TextView missing = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("self_test_message");
        assertEquals("没有可诊断的项目", missing.getText().toString());
    }

    /**
     * The mtr report in the log must name both the traced host and the uid that were passed in.
     */
    @Test
    public void mtrLogsItsTraceroute() throws Exception {
        game = GameHost.launch();
        ShadowLog.clear();
        exec("mtr", "", new JSONObject().put("host", "127.0.0.1").put("time", 5).put("appid", "1001").put("uid", "u1"), 0);
        String report = logged("000000::SDK_CLIENT_NETWORK_MTR");
        assertTrue(report, report != null && report.contains("127.0.0.1") && report.contains("u1"));
    }

    /**
     * Walks the binding steps against the server. query first reports no phone. send makes the
     * server issue a code, which lastCode reads back and which is added to the same object for
     * bind; the bind answer starts with bindChange 0. query then reports the bound number. The
     * security phone repeats send with a second number through bindSecurity, and querySecurity
     * then reports that second number.
     */
    @Test
    public void bindUserPhoneStepsBindThePhoneAndTheSecurityPhone() throws Exception {
        loggedIn();
        String prefix = DHBindingPhone.REQ_BIND_PHONE + "/0/";
        assertEquals(prefix + "{\"bound\":false,\"phone\":\"\"}", exec("bindUserPhone", "query", new JSONObject(), 1).get(0));
        JSONObject phone = new JSONObject().put("phone", "13700137001");
        assertTrue(exec("bindUserPhone", "send", phone, 1).get(0).startsWith(prefix));
        phone.put("code", LoginHost.server.lastCode("13700137001"));
        assertTrue(exec("bindUserPhone", "bind", phone, 1).get(0).startsWith(prefix + "{\"bindChange\":\"0\""));
        assertEquals(prefix + "{\"bound\":true,\"phone\":\"13700137001\"}", exec("bindUserPhone", "query", new JSONObject(), 1).get(0));

        JSONObject safe = new JSONObject().put("phone", "13700137002");
        exec("bindUserPhone", "send", safe, 1);
        safe.put("code", LoginHost.server.lastCode("13700137002"));
        assertTrue(exec("bindUserPhone", "bindSecurity", safe, 1).get(0).startsWith(prefix));
        assertEquals(prefix + "{\"bound\":true,\"phone\":\"13700137002\"}", exec("bindUserPhone", "querySecurity", new JSONObject(), 1).get(0));
    }

    /** The binding window a login opened, with the phone bound in it, or closed. */
    private static void bindingWindow(String phone) throws Exception {
        // Polls up to 50 settles for the newest showing dialog that holds a view tagged
        // bind_phone, because the window opens only after the login's server answer.
        View window = null;
        for (int i = 0; i < 50 && window == null; i++) {
            GameHost.settle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().findViewWithTag("bind_phone") != null) {
                window = dialog.getWindow().getDecorView();
            }
        }
        assertTrue("no binding window", window != null);
        // A null phone means the user closes the window without binding.
        if (phone == null) {
            LoginHost.click(window.findViewWithTag("bind_close"));
            return;
        }
        ((TextView) window.findViewWithTag("bind_phone")).setText(phone);
        LoginHost.click(window.findViewWithTag("bind_send"));
        // Waits up to 20 settles for the server to issue the code for this phone before the code
        // is typed in.
        for (int i = 0; i < 20 && LoginHost.server.lastCode(phone) == null; i++) {
            GameHost.settle();
        }
        ((TextView) window.findViewWithTag("bind_code")).setText(LoginHost.server.lastCode(phone));
        LoginHost.click(window.findViewWithTag("bind_submit"));
    }

    /**
     * At pop level 2, binding in the window lets the login finish with loginCallback "1". At level
     * 3, closing the window leaves the game with no loginCallback at all.
     */
    @Test
    public void aLoginAskingForAPhoneWaitsForTheBindingAndAForcedOneFailsWhenClosed() throws Exception {
        game = LoginHost.start();
        LoginHost.server.setBindPhonePop(2, 1);
        LoginHost.register("bind1", "secret123");
        // The script count before the login marks where the search starts, so callbacks from
        // earlier logins are ignored.
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("bind1", "secret123");
        bindingWindow("13700137011");
        LoginHost.awaitLogin(from, "loginCallback", "1");

        LoginHost.start();
        LoginHost.server.setBindPhonePop(3, 1);
        LoginHost.register("bind2", "secret123");
        from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("bind2", "secret123");
        bindingWindow(null);
        assertNull(GameHost.awaitScript(from, "loginCallback"));
    }

    /**
     * At level 1 the window can be closed and the login still completes. A second login of the
     * same account at level 1 completes with no window, so exactly one of all the dialogs shown
     * held the binding field.
     */
    @Test
    public void levelOneAsksForAPhoneOncePerAccount() throws Exception {
        game = LoginHost.start();
        LoginHost.server.setBindPhonePop(1, 1);
        LoginHost.register("bind3", "secret123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("bind3", "secret123");
        bindingWindow(null);
        LoginHost.awaitLogin(from, "loginCallback", "1");

        LoginHost.start();
        LoginHost.server.setBindPhonePop(1, 1);
        from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("bind3", "secret123");
        LoginHost.awaitLogin(from, "loginCallback", "1");
        assertEquals("asked once", 1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.getWindow().getDecorView().findViewWithTag("bind_phone") != null).count());
    }
}
