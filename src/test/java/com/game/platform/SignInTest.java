/*
 * Robolectric tests that sign in through each channel end to end: Platform.login or linkAccount
 * opens PhoneLoginActivity, choose clicks a channel, and the test then plays the third party's
 * part by answering QQ's authorise intent, starting WXEntryActivity as the WeChat reply, or
 * driving the QR scan factory or the TapTap instance. LoginHost.awaitLogin then waits for the
 * callback with the expected login type and returns the account. The static helpers here are also
 * used by SignInRulesTest, so changes to them affect both files.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.login.channel.wechat.scan.ScanDialog;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.channel.taptap.DHPlatform2taptap;
import com.game.platform.wxapi.WXEntryActivity;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The login window that Platform.login (or linkAccount) opened, and the channel chosen in it. */
    static PhoneLoginActivity choose(String channel) throws Exception {
        // Waits for the login window and clicks the named channel button; returns the window for
        // helpers that answer into it.
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        LoginHost.click(LoginHost.channel(window, channel));
        return window;
    }

    /** QQ answers the authorisation the window started: the openid, or a cancel for null. */
    static void qqAnswers(PhoneLoginActivity window, String response) throws InterruptedException {
        // Consumes the window's next started-for-result intent, which must be QQ's authorise
        // action with the QQ login request code.
        ShadowActivity.IntentForResult authorise = shadowOf(window).getNextStartedActivityForResult();
        assertEquals(Tencent.AUTHORISE, authorise.intent.getAction());
        assertEquals(Constants.REQUEST_LOGIN, authorise.requestCode);
        // A null response is sent as RESULT_CANCELED; otherwise RESULT_OK with the JSON in the
        // key_response extra.
        shadowOf(window).receiveResult(authorise.intent, response == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("key_response", response));
        GameHost.settle();
    }

    static String qqUser(String openid) {
        // For example qqUser("Q1") gives
        // {"access_token":"at-Q1","expires_in":"7776000","openid":"Q1"}.
        return "{\"access_token\":\"at-" + openid + "\",\"expires_in\":\"7776000\",\"openid\":\"" + openid + "\"}";
    }

    /** The device has the app, and this app the signing certificate WechatApi logs. */
    static void install(String appPackage) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = appPackage;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = appPackage;
        // Installing the package is what makes WeChat count as present; without it, choosing
        // WeChat opens the scan dialog instead, as the QR test shows.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Gives this app's own package info a signature so code reading it finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("30820122")};
    }

    /** WeChat answers the request it was sent by starting the app's callback window. */
    static void wechatAnswers(int errCode, String code) {
        // State "dh" matches what the WeChat request carries; errCode 0 with a code is a success,
        // while other codes are tested as cancel or refusal.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("errCode", errCode).putExtra("code", code).putExtra("state", "dh");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    static Intent wechatRequest() {
        // Consumes the next started activity; fails if nothing was sent or it is not a WeChat auth
        // request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing sent to WeChat", request);
        assertEquals(WXAPIFactory.SEND_AUTH, request.getAction());
        return request;
    }

    @Test
    public void qqSignsInAndTheSameQqUserGetsTheSameAccount() throws Exception {
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        qqAnswers(choose("qq"), qqUser("Q1"));
        // The account from the first sign-in, compared after signing out and in again with the
        // same openid.
        String account = LoginHost.awaitLogin(from, "loginCallback", "1126");

        Platform.loginOut();
        LoginHost.start();
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        qqAnswers(choose("qq"), qqUser("Q1"));
        assertEquals(account, LoginHost.awaitLogin(from, "loginCallback", "1126"));
    }

    @Test
    public void wechatAppSignsInAfterItsAnswer() throws Exception {
        LoginHost.start();
        install("com.tencent.mm");
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        choose("wechat");
        Intent request = wechatRequest();
        // The request asks for the user-info scope and carries state "dh", which wechatAnswers
        // echoes back.
        assertEquals("snsapi_userinfo", request.getStringExtra("scope"));
        assertEquals("dh", request.getStringExtra("state"));
        wechatAnswers(0, "W1");
        // The answer does not complete the login at once; the callback arrives only after
        // LoginHost.wait(2).
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        LoginHost.wait(2);
        LoginHost.awaitLogin(from, "loginCallback", "1127");
    }

    @Test
    public void wechatQrCodeSignsInOnceThePhoneConfirms() throws Exception {
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        choose("wechat");
        // With no WeChat app installed, the QR scan dialog opens; scan then confirm plays the
        // phone's part.
        GameHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScanDialog && dialog.isShowing());
        assertTrue(DiffDevOAuthFactory.scan());
        assertTrue(DiffDevOAuthFactory.confirm("W2"));
        LoginHost.awaitLogin(from, "loginCallback", "1127");
        // The scan dialog is dismissed once the login succeeds.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void taptapSignsInOnceTheUserAuthorises() throws Exception {
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        choose("taptap");
        // The TapTap instance authorises user T1, and the login callback carries type 3029.
        assertTrue(DHPlatform2taptap.getInstance().authorise("T1"));
        LoginHost.awaitLogin(from, "loginCallback", "3029");
    }

    @Test
    public void oneTapLogsInTheSimsNumberAndWithoutASimThePhonePageOpens() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // SIM number and operator are set before start so the quick-login page can show them.
        shadowOf(telephony).setLine1Number("13800138000");
        shadowOf(telephony).setSimOperator("46000");
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        // The operator label comes from the SIM operator set above.
        assertEquals("中国移动", ((TextView) LoginHost.view(window, "dalvadex_quick_telecom")).getText().toString());
        assertEquals("13800138000", ((TextView) LoginHost.view(window, "dalvadex_quick_phonenum")).getText().toString());
        // Ticks the agreement box that belongs to this page before logging in.
        LoginHost.agree(window, "dalvadex_register_atv");
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_login"));
        String account = LoginHost.awaitLogin(from, "loginCallback", "901");

        Platform.loginOut();
        // With no SIM number, the quick page is not shown and the phone-number page opens instead.
        shadowOf(telephony).setLine1Number(null);
        LoginHost.start();
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        window = LoginHost.window(PhoneLoginActivity.class);
        assertNull(LoginHost.view(window, "dalvadex_quick_phonenum"));
        LoginHost.type(LoginHost.view(window, "dalvadex_et_phone"), "13800138000");
        LoginHost.agree(window, "dalvadex_phone_login_atv");
        LoginHost.click(LoginHost.view(window, "dalvadex_phone_login_btn"));
        // Types the SMS code the server last issued for this number.
        LoginHost.type(LoginHost.view(window, "dalvadex_view_et_chaptcha_input"), LoginHost.server.lastCode("13800138000"));
        // The one-tap and SMS logins for one number return the same account.
        assertEquals("the number's SMS login gets the same account", account, LoginHost.awaitLogin(from, "loginCallback", "901"));
    }

    /** The captcha challenge shown, answered with its code or a wrong one. */
    static void answerCaptcha(boolean right) throws InterruptedException {
        // Settles first so the challenge dialog is showing; reads the displayed code and types it,
        // or prefixed with "x" so it cannot match.
        GameHost.settle();
        Dialog challenge = ShadowDialog.getLatestDialog();
        assertTrue("no captcha", challenge != null && challenge.isShowing());
        View content = challenge.getWindow().getDecorView();
        String code = ((TextView) content.findViewWithTag("captcha_code")).getText().toString();
        ((EditText) content.findViewWithTag("captcha_input")).setText(right ? code : "x" + code);
        LoginHost.click(content.findViewWithTag("captcha_submit"));
    }

    @Test
    public void accountLoginPassesTheCaptchaFirst() throws Exception {
        LoginHost.start();
        // Turns the captcha on for account login; finally sets it back to null.
        CacheManager.put("securityAndRoid", "{\"name\":\"captcha\"}");
        try {
            LoginHost.register("signin1", "secret123");
            int from = CocosJavascriptJavaBridge.scripts().size();
            LoginHost.accountLogin("signin1", "secret123");
            answerCaptcha(true);
            LoginHost.awaitLogin(from, "loginCallback", "1");
        } finally {
            CacheManager.put("securityAndRoid", null);
        }
    }

    @Test
    public void aGuestLinksQq() throws Exception {
        LoginHost.start();
        String guest = LoginHost.guestLogin();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.linkAccount();
        qqAnswers(choose("qq"), qqUser("Q-link"));
        String script = GameHost.awaitScript(from, "linkAccountCallback");
        assertNotNull(script);
        // The callback starts with success, the guest's account and the QQ login type 1126.
        assertTrue(script, script.startsWith("callByNative('linkAccountCallback', 'success|" + guest + "|1126|"));
    }

    @Test
    public void aGuestLinksTaptap() throws Exception {
        LoginHost.start();
        String guest = LoginHost.guestLogin();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.linkAccount();
        choose("taptap");
        DHPlatform2taptap.getInstance().authorise("T-link");
        String script = GameHost.awaitScript(from, "linkAccountCallback");
        assertNotNull(script);
        // Same shape for TapTap, with login type 3029.
        assertTrue(script, script.startsWith("callByNative('linkAccountCallback', 'success|" + guest + "|3029|"));
    }

    @Test
    public void aCancelledWechatAnswerLeavesTheWindowForARetry() throws Exception {
        LoginHost.start();
        install("com.tencent.mm");
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        PhoneLoginActivity window = choose("wechat");
        wechatRequest();
        // A cancelled answer (-2) sends no callback and leaves the window open, so the same window
        // can retry WeChat.
        wechatAnswers(-2, null);
        LoginHost.wait(2);
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        assertFalse(window.isFinishing());
        LoginHost.click(LoginHost.channel(window, "wechat"));
        wechatRequest();
        wechatAnswers(0, "W3");
        LoginHost.wait(2);
        LoginHost.awaitLogin(from, "loginCallback", "1127");
    }
}
