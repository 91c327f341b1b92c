/*
 * Covers the web pages, agreement dialogs, real-name flows and launch consent that the platform
 * shows around login. The other test classes share these static helpers: page waits for the newest
 * dialog that holds a WebView, awaitDialog retries LoginHost.dialog, loaded reads the address a
 * WebView last loaded, post sends a form to that address's path, and pageReports gives the page's
 * client an action=result navigation. Tests check the query parameters of loaded addresses and the
 * callByNative scripts the game received, counting only the scripts after the size taken before
 * each action.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.login.dialog.IdcardDialog;
import com.dalvadex.login.dialog.UnderageTipsDialog;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dh.DALVADEXHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.channel.dianhun.ui.AntiAddictDialog;
import com.dh.platform.channel.tools.WebDialog;
import com.dh.platform.widget.splash.BaseSpashActivity;
import com.dh.platform.widget.splash.NoticeDialog;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;
import com.dh.platform.widget.splash.ReconfirmDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** The page of the newest dialog. */
    static WebView page() throws InterruptedException {
        // Settles up to 20 times and returns the WebView of the newest showing dialog as soon as
        // it has one. Otherwise the test fails with an AssertionError.
        for (int i = 0; i < 20; i++) {
            GameHost.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && GameHost.webView(dialog.getWindow().getDecorView()) != null) {
                return GameHost.webView(dialog.getWindow().getDecorView());
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The dialog once the server's answer has shown it. */
    static <T extends android.app.Fragment> T awaitDialog(Activity activity, Class<T> type) throws InterruptedException {
        // Tries LoginHost.dialog up to 21 times (i from 0 to 20), swallowing its AssertionError
        // each time and rethrowing the last one. No settle is done here between tries.
        for (int i = 0; ; i++) {
            try {
                return LoginHost.dialog(activity, type);
            } catch (AssertionError e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    static Uri loaded(WebView page) {
        // Robolectric records the last address passed to loadUrl on this WebView.
        return Uri.parse(shadowOf(page).getLastLoadedUrl());
    }

    /** What a page's form posts to its own address, as the page's script would. */
    static String post(Uri page, String form) throws Exception {
        // Rebuilds the address without its query, so only the form body carries the fields.
        // Writing output after setDoOutput makes the request a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getScheme() + "://" + page.getAuthority() + page.getPath()).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The page reports its result, as its own navigation would. */
    static void pageReports(WebView page, int code) throws InterruptedException {
        // Builds the page's own address with its query replaced by action=result and the code, and
        // hands it to the WebViewClient as a navigation. The settle after it lets the reaction
        // reach the game.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, loaded(page).buildUpon().clearQuery()
                .appendQueryParameter("action", "result").appendQueryParameter("code", String.valueOf(code)).build().toString());
        GameHost.settle();
    }

    @Test
    public void cancelAccountDeletesOnTheServersPageAndLogsOut() throws Exception {
        LoginHost.start();
        String account = LoginHost.newAccountLogin("tools1");
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.cancelAccount();
        WebView page = page();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        Uri url = loaded(page);
        assertEquals(account, url.getQueryParameter("userid"));
        assertEquals("0", new JSONObject(post(url, "action=confirm&userid=" + account + "&token=" + url.getQueryParameter("token"))).getString("code"));
        pageReports(page, 0);
        assertEquals("callByNative('cancelCallback', '0')", GameHost.awaitScript(from, "cancelCallback"));

        assertTrue("the next login is answered 11035", LoginHost.server.pendingDeletion("tools1"));
        assertEquals("", com.dh.framework.manager.CacheManager.getString("accountid"));

        LoginHost.start();
        LoginHost.newAccountLogin("tools2");
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.cancelAccount();
        pageReports(page(), 1);
        assertEquals("callByNative('cancelCallback', '1')", GameHost.awaitScript(from, "cancelCallback"));
    }

    @Test
    public void questionnaireOpensTheServersPageWithTheRole() throws Exception {
        LoginHost.start();
        LoginHost.newAccountLogin("tools3");
        Platform.questionnaireSurvey("r9", "12", "Hero", "s77", "3");
        Uri url = loaded(page());
        assertEquals("/web/questionnaire.html", url.getPath());
        assertEquals("r9", url.getQueryParameter("role_id"));
        assertEquals("s77", url.getQueryParameter("survey_id"));
        assertEquals("12", url.getQueryParameter("level"));
    }

    @Test
    public void personalInfoPageReportingADeletionLogsOut() throws Exception {
        LoginHost.start();
        LoginHost.newAccountLogin("tools4");
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.openPersonalInfo("{\"role_id\":\"r5\"}");
        WebView page = page();
        assertEquals("r5", loaded(page).getQueryParameter("role_id"));
        pageReports(page, 0);
        assertEquals("callByNative('loginOutBack', 'success')", GameHost.awaitScript(from, "loginOutBack"));
    }

    @Test
    public void policyEventsOpenTheAgreementPages() throws Exception {
        AppActivity game = LoginHost.start();
        String[][] events = {{"showUserAgreement", ""}, {"showPrivacyPolicy", ""}, {"showChildrenPrivacyPolicy", ""},
                {"showPolicyDialogByKey", "dh_user_private"}};
        String[] pages = {"user.html", "privacy.html", "children.html", "privacy.html"};
        for (int i = 0; i < events.length; i++) {
            DALVADEXHelper.getInstance().exec(game, new JSONObject().put("plugin_type", "tools").put("unionsdk_type", "platform")
                    .put("event_type", events[i][0]).put("event_key", events[i][1]).toString(), (a, b, c) -> { });
            PrivacyPolicyTipsDialog dialog = LoginHost.dialog(game, PrivacyPolicyTipsDialog.class);
            assertTrue(events[i][0], dialog.getArguments().getString("url").endsWith("/agreement/" + pages[i]));
            dialog.dismissAllowingStateLoss();
            GameHost.settle();
        }
    }

    /** A new account's login at real-name level 1, whose ID-card dialog the user closes. */
    private static void idCardClosed(AppActivity game, String name) throws Exception {
        // Registers a fresh account at real-name level 1, logs in and closes the ID-card dialog
        // that the login brings up. Callers then check what follows the close.
        LoginHost.server.setRealNameLevel(1);
        LoginHost.register(name, "secret123");
        LoginHost.accountLogin(name, "secret123");
        LoginHost.click(LoginHost.find(awaitDialog(game, IdcardDialog.class).getView(), "dalvadex_iv_close"));
    }

    @Test
    public void aClosedIdCardDialogLeadsToTheRealNamePageBeforeTheGameHearsTheLogin() throws Exception {
        AppActivity game = LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        idCardClosed(game, "tools5");
        AntiAddictDialog realName = awaitDialog(game, AntiAddictDialog.class);
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        WebView page = (WebView) realName.getView();
        Uri url = loaded(page);
        assertEquals("/usercenter/jump.aspx", url.getPath());
        String form = "action=idcard&userid=" + url.getQueryParameter("userid") + "&token=" + url.getQueryParameter("token") + "&idcard=11010119900307001X";
        assertEquals(0, new JSONObject(post(url, form)).getInt("code"));
        pageReports(page, 0);
        LoginHost.awaitLogin(from, "loginCallback", "1");
    }

    @Test
    public void aRealNamePageClosedWithoutTheIdIsNotTakenAsVerified() throws Exception {
        AppActivity game = LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        idCardClosed(game, "tools8");
        pageReports((WebView) awaitDialog(game, AntiAddictDialog.class).getView(), 0);
        LoginHost.awaitLogin(from, "loginCallback", "1");
        assertEquals("实名认证查询验证失败, 请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideChinaTheIdIsAskedInTheSdksOwnDialog() throws Exception {
        AppActivity game = LoginHost.start();
        android.os.Bundle config = DHFramework.getInstance().getConf(game).DATA;
        config.putInt("dh_mode", 2);
        try {
            int from = CocosJavascriptJavaBridge.scripts().size();
            idCardClosed(game, "tools6");
            GameHost.settle();
            View form = null;
            for (android.app.Fragment fragment : game.getFragmentManager().getFragments()) {
                if (fragment.getClass().getSimpleName().equals("VNIdcardDialog")) {
                    form = fragment.getView();
                }
            }
            assertNotNull("no ID dialog", form);
            ((TextView) form.findViewWithTag("vn_idcard_name")).setText("Nguyen");
            ((TextView) form.findViewWithTag("vn_idcard_number")).setText("11010119900307001X");
            LoginHost.click(form.findViewWithTag("vn_idcard_submit"));
            LoginHost.awaitLogin(from, "loginCallback", "1");
        } finally {
            config.putInt("dh_mode", 1);
        }
    }

    @Test
    public void aNoticeInTheUrlTableIsShownBeforeTheLoginWindow() throws Exception {
        AppActivity game = LoginHost.start();
        android.content.SharedPreferences table = DHSPUtils.getInstance(game).getSharedPreferences("dalvadex_config");
        JSONObject urls = new JSONObject(table.getString("dalvadex_config_json", "{}"));
        table.edit().putString("dalvadex_config_json", urls.put("notice", "今晚服务器维护").toString()).commit();
        Platform.login();
        UnderageTipsDialog notice = LoginHost.dialog(game, UnderageTipsDialog.class);
        assertEquals("今晚服务器维护", ((TextView) LoginHost.find(notice.getView(), "dalvadex_dialog_underage_content")).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        LoginHost.click(LoginHost.find(notice.getView(), "dalvadex_iv_close"));
        assertNotNull(LoginHost.window(PhoneLoginActivity.class));
    }

    /**
     * Takes the next recorded started-activity intent off the record, so each call sees a
     * different intent and gets null when none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theFirstLaunchAsksForConsentOnce() throws Exception {
        Activity splash = Robolectric.buildActivity(BaseSpashActivity.class).setup().get();
        NoticeDialog notice = LoginHost.dialog(splash, NoticeDialog.class);
        assertNull(started());
        LoginHost.click(LoginHost.find(notice.getView(), "dh_dialog_btn_2"));
        assertEquals(AppActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity again = Robolectric.buildActivity(BaseSpashActivity.class).setup().get();
        assertEquals(AppActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(again.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void refusingTheConsentTwiceStartsNoGame() throws Exception {
        Activity splash = Robolectric.buildActivity(BaseSpashActivity.class).setup().get();
        LoginHost.click(LoginHost.find(LoginHost.dialog(splash, NoticeDialog.class).getView(), "dh_dialog_btn_1"));
        LoginHost.click(LoginHost.find(LoginHost.dialog(splash, ReconfirmDialog.class).getView(), "dh_dialog_btn_1"));
        assertTrue(splash.isFinishing());
        assertNull(started());
    }

    @Test
    public void personalInfoWithoutJsonOpensNoPage() throws Exception {
        LoginHost.start();
        ShadowLog.clear();
        Dialog before = ShadowDialog.getLatestDialog();
        Platform.openPersonalInfo("");
        GameHost.settle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowLog.getLogsForTag(Platform.TAG).stream().anyMatch(l -> l.msg.contains("requestCode: 99")
                && l.msg.contains("resultCode: 1") && l.msg.contains("{\"event_type\":\"showWebviewByKey\",\"data\":\"json异常\"}")));
    }
}
