/*
 * Drives the login flows end to end under Robolectric: a test starts the game through LoginHost,
 * calls Platform as the game's script would, and taps and types into the login window's views by
 * resource name. It then checks toasts, opened dialogs and windows, and the callByNative scripts
 * the bridge records. Many tests read the bridge's script count before the step under test and
 * pass it on, so the later checks are aimed at scripts written after that point. Accounts a test
 * needs are registered on the test server first, and SMS codes are read back from that server.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.common.ui.widget.AgreementDialog;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.dialog.IdcardDialog;
import com.dalvadex.login.dialog.WelcomeDialog;
import com.dalvadex.login.ui.phone.HistoricalAccountFragment;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login jobs, from the game's calls on the launcher activity to what reaches its script. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** Taps the first link of an agreement text: the first span at its place takes it, as LinkMovementMethod does. */
    private static void clickLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Offset where the first ClickableSpan found over the whole text begins; a text without
        // any link throws ArrayIndexOutOfBoundsException here instead of tapping nothing.
        int at = spanned.getSpanStart(spanned.getSpans(0, text.length(), ClickableSpan.class)[0]);
        // Spans are looked up again at that single offset, and the first one gets onClick with the
        // TextView as the clicked view, as a touch on that character would.
        spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(text);
    }

    /** Opens the forgotten-password page of a fresh login window and asks it to recover the account. */
    private static PhoneLoginActivity forgotPassword(String name) throws Exception {
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        LoginHost.click(LoginHost.channel(window, "account"));
        // The name goes in before the forgot-password link, and the next tap starts recovery for
        // it; afterwards the test server holds an SMS code for that name, which callers read with
        // lastCode.
        LoginHost.type(LoginHost.view(window, "dalvadex_edittext_name"), name);
        LoginHost.click(LoginHost.view(window, "dalvadex_tv_btn_forget_pwd"));
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_next"));
        return window;
    }

    @Test
    public void guestLoginReachesTheGame() throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
    }

    @Test
    public void registerThenLogInWithThePassword() throws Exception {
        LoginHost.start();
        // Bridge script count taken before the flow and passed to awaitLogin, so the final check
        // is aimed at the scripts this login writes.
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        LoginHost.click(LoginHost.channel(window, "account"));
        LoginHost.click(LoginHost.view(window, "dalvadex_tv_btn_register"));
        LoginHost.type(LoginHost.view(window, "dalvadex_edittext_name"), "player01");
        LoginHost.type(LoginHost.view(window, "dalvadex_edittext_pwd"), "secret123");
        LoginHost.agree(window, "dalvadex_register_atv");
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_register"));
        // Registration ends on the login page with the new name already filled in; the password is
        // typed again and the login agreement ticked on its own view, since the register page's
        // agreement is a different one.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("player01", ((TextView) LoginHost.view(window, "dalvadex_view_edittext")).getText().toString());
        LoginHost.type(LoginHost.view(window, "dalvadex_edittext_pwd"), "secret123");
        LoginHost.agree(window, "dalvadex_login_atv");
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_login"));
        LoginHost.awaitLogin(from, "loginCallback", "1");
        assertTrue(window.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginHost.start();
        LoginHost.register("player02", "secret123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        PhoneLoginActivity window = LoginHost.accountLogin("player02", "wrong1234");
        // Settling lets the server's refusal arrive, so the latest toast is its wrong-password
        // message rather than an older one.
        GameHost.settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        assertTrue(!window.isFinishing());
    }

    @Test
    public void phoneNumberAndSmsCodeLogIn() throws Exception {
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        View next = LoginHost.view(window, "dalvadex_phone_login_btn");
        assertTrue(!next.isClickable());
        LoginHost.type(LoginHost.view(window, "dalvadex_et_phone"), "13800138000");
        assertTrue(next.isClickable());
        LoginHost.agree(window, "dalvadex_phone_login_atv");
        LoginHost.click(next);
        // The test server keeps the last code it sent per number; typing it into the code field
        // logs in with no further tap, and this login is expected to answer with 901 rather than
        // the 1 of password logins.
        String code = LoginHost.server.lastCode("13800138000");
        assertNotNull(code);
        LoginHost.type(LoginHost.view(window, "dalvadex_view_et_chaptcha_input"), code);
        LoginHost.awaitLogin(from, "loginCallback", "901");
    }

    @Test
    public void forgottenPasswordIsChangedThenLogsIn() throws Exception {
        LoginHost.start();
        LoginHost.register("13900139000", "oldpass1");
        PhoneLoginActivity window = forgotPassword("13900139000");
        LoginHost.type(LoginHost.view(window, "dalvadex_view_et_chaptcha_input"), LoginHost.server.lastCode("13900139000"));
        GameHost.settle();
        LoginHost.type(LoginHost.view(window, "dalvadex_edittext_pwd"), "newpass1");
        // The next resetpwd answer is an HTML error page instead of JSON, so the first submit is
        // expected to end in the parse-failure toast.
        LoginHost.server.answerNext("/Native/AjaxRegSDKHandler.ashx#resetpwd", "<html>502 Bad Gateway</html>");
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_next"));
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        // The click filter's remembered view id is cleared before tapping the same next button
        // again; this retry is what lets the later login with newpass1 pass.
        LoginHost.set(ViewClickFilter.class, "lastViewId", 0);
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_next"));
        // The recovery window is closed by hand, and the count is taken after it so the check
        // below concerns only the fresh login with the new password.
        window.finish();
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("13900139000", "newpass1");
        LoginHost.awaitLogin(from, "loginCallback", "1");
    }

    @Test
    public void logoutThenTheHistoryPageLogsTheStoredAccountBackIn() throws Exception {
        LoginHost.start();
        LoginHost.register("player05", "secret123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("player05", "secret123");
        String account = LoginHost.awaitLogin(from, "loginCallback", "1");
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.loginOut();
        assertEquals("callByNative('loginOutBack', 'success')", GameHost.awaitScript(from, "loginOutBack"));
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        // After a logout the reopened window starts on the history fragment; the fragment list is
        // the failure message. Its login button then logs the same account in without any typing.
        assertTrue(window.getFragmentManager().getFragments().toString(), window.getFragmentManager().getFragments().get(0) instanceof HistoricalAccountFragment);
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_login"));
        assertEquals(account, LoginHost.awaitLogin(from, "loginCallback", "1"));
    }

    @Test
    public void nextStartLogsInWithTheStoredTokenAndWelcomes() throws Exception {
        LoginHost.start();
        String guest = LoginHost.guestLogin();
        // restart brings up a new game activity while the stored login survives, and the script
        // count is read after it.
        AppActivity game = LoginHost.restart();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        // No window is tapped: Platform.login alone logs the same guest back in with code 10, and
        // the game activity shows the welcome dialog.
        assertEquals(guest, LoginHost.awaitLogin(from, "loginCallback", "10"));
        assertNotNull(LoginHost.dialog(game, WelcomeDialog.class));
    }

    @Test
    public void linkAccountBindsTheGuestToANewAccount() throws Exception {
        LoginHost.start();
        String guest = LoginHost.guestLogin();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.linkAccount();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        // The linking window offers no guest channel; the account typed here was never registered,
        // and the login tap is answered through linkAccountCallback.
        assertNull(LoginHost.channel(window, "guest"));
        LoginHost.click(LoginHost.channel(window, "account"));
        LoginHost.type(LoginHost.view(window, "dalvadex_edittext_name"), "player03");
        LoginHost.type(LoginHost.view(window, "dalvadex_edittext_pwd"), "secret123");
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_login"));
        String script = GameHost.awaitScript(from, "linkAccountCallback");
        // The answer starts with success, the earlier guest's id and 1, and later carries the new
        // account's nickname in JSON; the script itself is the failure message of both checks.
        assertTrue(script, script.startsWith("callByNative('linkAccountCallback', 'success|" + guest + "|1|"));
        assertTrue(script, script.contains("\"nickname\":\"player03\""));
    }

    @Test
    public void realNameCheckRefusesABadIdNumberAndPassesAGoodOne() throws Exception {
        AppActivity game = LoginHost.start();
        // With setRealNameLevel(2) applied before registering, the login opens IdcardDialog on the
        // game activity instead of answering loginCallback at once.
        LoginHost.server.setRealNameLevel(2);
        LoginHost.register("player04", "secret123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("player04", "secret123");
        IdcardDialog dialog = LoginHost.dialog(game, IdcardDialog.class);
        View form = dialog.getView();
        LoginHost.type(LoginHost.find(form, "dalvadex_edittext_name"), "张三");
        LoginHost.type(LoginHost.find(form, "dalvadex_edittext_idcard"), "110101199013320011");
        LoginHost.click(LoginHost.find(form, "dalvadex_btn_commit"));
        // The first ID number is refused with a toast and no loginCallback; the same form is then
        // reused, changing only the ID field, and the second number completes the login.
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        LoginHost.wait(2);
        LoginHost.type(LoginHost.find(form, "dalvadex_edittext_idcard"), "11010119900307001X");
        LoginHost.click(LoginHost.find(form, "dalvadex_btn_commit"));
        LoginHost.awaitLogin(from, "loginCallback", "1");
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        LoginHost.start();
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        // The agreement text's link opens the policy as a PrivacyPolicyTipsDialog over the login
        // window, dismissed before the account flow.
        clickLink((TextView) LoginHost.view(window, "dalvadex_ql_tv_agreement"));
        PrivacyPolicyTipsDialog page = LoginHost.dialog(window, PrivacyPolicyTipsDialog.class);
        assertNotNull(page);
        page.dismiss();

        // the agreement asked for before an account login shows the same links
        LoginHost.click(LoginHost.channel(window, "account"));
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_login"));
        // Tapping login with the agreement unticked asks for it in an AgreementDialog, whose text
        // lives in the dialog's own window, so it is searched from that window's decor view.
        AgreementDialog ask = LoginHost.dialog(window, AgreementDialog.class);
        clickLink((TextView) LoginHost.find(ask.getDialog().getWindow().getDecorView(), "dalvadex_tv_agreement_content"));
        assertNotNull(LoginHost.dialog(window, PrivacyPolicyTipsDialog.class));
    }

    @Test
    public void accountWithoutPhoneIsSentToThePassportPage() throws Exception {
        LoginHost.start();
        LoginHost.register("player06", "secret123");
        CacheManager.put("dh_nologo", "false");
        PhoneLoginActivity window = forgotPassword("player06");
        View notice = LoginHost.view(window, "dalvadex_register_atv");
        // For this account the recovery page shows the notice, and its link opens
        // ProtocolWebActivity.
        assertEquals(View.VISIBLE, notice.getVisibility());
        clickLink((TextView) LoginHost.find(notice, "dalvadex_ql_tv_agreement"));
        ProtocolWebActivity page = LoginHost.window(ProtocolWebActivity.class);
        DisplayMetrics screen = page.getResources().getDisplayMetrics();
        // The expected width is the screen side running across in the current orientation: for a
        // 720 by 1280 screen, portrait expects 720 and landscape 1280, whichever way the metrics
        // report the sides.
        boolean portrait = page.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        assertEquals("the page fills the screen", portrait ? Math.min(screen.widthPixels, screen.heightPixels)
                : Math.max(screen.widthPixels, screen.heightPixels), page.getWindow().getAttributes().width);
        WebView web = (WebView) LoginHost.view(page, "dalvadex_protocol_webview");
        // The web view loads /wap/index.aspx from the local test server's own port.
        assertEquals("http://127.0.0.1:" + LoginHost.server.port() + "/wap/index.aspx", shadowOf(web).getLastLoadedUrl());
        LoginHost.click(LoginHost.view(page, "dalvadex_protocol_close"));
        assertTrue(page.isFinishing());
    }
}
