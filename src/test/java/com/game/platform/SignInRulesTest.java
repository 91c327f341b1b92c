/*
 * Robolectric tests of sign-in and link rules beyond the main paths in SignInTest, reusing its
 * helpers to play QQ, WeChat and TapTap answers. Results are checked three ways: request counts on
 * LoginHost.server by path, callback scripts on the Cocos bridge, and, where no script is sent,
 * the "=====Dianhun <action> result code: <n>" lines logged under Platform.TAG. Config, cache
 * entries and static fields a test changes are restored in finally.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.login.channel.qq.QQApi;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.channel.taptap.DHPlatform2taptap;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    private static final String OAUTH = "/DALVADEX/Action_UserLogin.aspx";
    /**
     * Same path with a fragment, so bind requests are counted apart from plain OAuth logins.
     */
    private static final String BIND = OAUTH + "#oauthbindaccount";

    @Test
    public void aQqUserWithAnAccountCannotBeLinkedToAGuest() throws Exception {
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        // The first session gives Q-taken its own account; that is what makes the later link
        // refused.
        SignInTest.qqAnswers(SignInTest.choose("qq"), SignInTest.qqUser("Q-taken"));
        LoginHost.awaitLogin(from, "loginCallback", "1126");
        Platform.loginOut();
        GameHost.settle();

        LoginHost.start();
        LoginHost.guestLogin();
        from = CocosJavascriptJavaBridge.scripts().size();
        int binds = LoginHost.server.requests(BIND);
        Platform.linkAccount();
        SignInTest.qqAnswers(SignInTest.choose("qq"), SignInTest.qqUser("Q-taken"));
        GameHost.settle();
        // The bind is sent once, but the refusal reaches the game as no linkAccountCallback at
        // all.
        assertEquals(binds + 1, LoginHost.server.requests(BIND));
        assertNull(GameHost.awaitScript(from, "linkAccountCallback"));
    }

    @Test
    public void aQqAnswerWithoutOpenidSendsNothing() throws Exception {
        LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        int asked = LoginHost.server.requests(OAUTH);
        Platform.login();
        // The QQ answer has a token but no openid, so no OAuth request is counted and no login
        // callback follows.
        SignInTest.qqAnswers(SignInTest.choose("qq"), "{\"access_token\":\"at\",\"expires_in\":\"7776000\"}");
        assertEquals(asked, LoginHost.server.requests(OAUTH));
        assertNull(GameHost.awaitScript(from, "loginCallback"));
    }

    @Test
    public void aDeniedWechatAnswerFailsAndASecondAnswerWithinTheWaitIsDropped() throws Exception {
        LoginHost.start();
        SignInTest.install("com.tencent.mm");
        Platform.login();
        PhoneLoginActivity window = SignInTest.choose("wechat");
        SignInTest.wechatRequest();
        // Cleared so the log check sees only lines from this answer.
        ShadowLog.clear();
        SignInTest.wechatAnswers(-4, null);
        LoginHost.wait(2);
        // A denied WeChat answer is logged as login result code 1 after the wait.
        assertTrue(ShadowLog.getLogsForTag(Platform.TAG).stream().anyMatch(l -> l.msg.equals("=====Dianhun login result code: 1")));

        int asked = LoginHost.server.requests(OAUTH);
        int from = CocosJavascriptJavaBridge.scripts().size();
        // The same window is reused: clicking WeChat again sends a fresh request.
        LoginHost.click(LoginHost.channel(window, "wechat"));
        SignInTest.wechatRequest();
        SignInTest.wechatAnswers(0, "W4");
        // A second successful answer arriving within the wait is dropped, so only one OAuth
        // request and one login with type 1127 result.
        SignInTest.wechatAnswers(0, "W5");
        LoginHost.wait(2);
        LoginHost.awaitLogin(from, "loginCallback", "1127");
        assertEquals(asked + 1, LoginHost.server.requests(OAUTH));
    }

    @Test
    public void aWhitelistedAccountSkipsTheCaptchaAndAWrongCodeSendsNoLogin() throws Exception {
        LoginHost.start();
        // This cache entry switches the captcha challenge on for account logins; finally clears it
        // and the whitelist.
        CacheManager.put("securityAndRoid", "{\"name\":\"captcha\"}");
        try {
            LoginHost.register("signin2", "secret123");
            LoginHost.register("signin3", "secret123");
            int asked = LoginHost.server.requests("/Native/AjaxLoginHandler_v3.ashx");
            int from = CocosJavascriptJavaBridge.scripts().size();
            LoginHost.accountLogin("signin2", "secret123");
            SignInTest.answerCaptcha(false);
            // A wrong captcha code stops the login request from being sent.
            assertEquals(asked, LoginHost.server.requests("/Native/AjaxLoginHandler_v3.ashx"));
            assertNull(GameHost.awaitScript(from, "loginCallback"));

            CacheManager.put("captchaWhitelist", "signin3");
            // Dialogs shown before this point are skipped, so the check covers only the
            // whitelisted login.
            int dialogs = ShadowDialog.getShownDialogs().size();
            LoginHost.accountLogin("signin3", "secret123");
            LoginHost.awaitLogin(from, "loginCallback", "1");
            assertTrue(ShadowDialog.getShownDialogs().stream().skip(dialogs).noneMatch(d -> d.getWindow().getDecorView().findViewWithTag("captcha_code") != null));
        } finally {
            CacheManager.put("securityAndRoid", null);
            CacheManager.put("captchaWhitelist", null);
        }
    }

    @Test
    public void aSignInAfterALinkSendsNoBinding() throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.linkAccount();
        // Links Q-linked to the guest, then signs out before the second sign-in.
        SignInTest.qqAnswers(SignInTest.choose("qq"), SignInTest.qqUser("Q-linked"));
        GameHost.awaitScript(from, "linkAccountCallback");
        Platform.loginOut();
        GameHost.settle();

        int binds = LoginHost.server.requests(BIND);
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        // The QQ button may sit behind the "other" button; clicking it reveals the channel list.
        if (LoginHost.channel(window, "qq") == null) {
            LoginHost.click(LoginHost.view(window, "dalvadex_tv_btn_other"));
        }
        LoginHost.click(LoginHost.channel(window, "qq"));
        SignInTest.qqAnswers(window, SignInTest.qqUser("Q-other"));
        LoginHost.awaitLogin(from, "loginCallback", "1126");
        // Signing in with another QQ user after a link must not send a bind.
        assertEquals(binds, LoginHost.server.requests(BIND));
    }
    private static boolean answered(String what, int resultCode) {
        // True when a result line for what, login or link, with this code was logged, e.g.
        // "=====Dianhun link result code: 2".
        return ShadowLog.getLogsForTag(Platform.TAG).stream().anyMatch(l -> l.msg.equals("=====Dianhun " + what + " result code: " + resultCode));
    }

    @Test
    public void aCancelledOrRefusedLinkIsAnsweredToTheGame() throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
        ShadowLog.clear();
        Platform.linkAccount();
        // A null response is delivered as a QQ cancel, logged as link result 2; the TapTap cancel
        // and WeChat refusal below both log 1.
        SignInTest.qqAnswers(SignInTest.choose("qq"), null);
        assertTrue("QQ cancelled", answered("link", 2));

        ShadowLog.clear();
        Platform.linkAccount();
        SignInTest.choose("taptap");
        DHPlatform2taptap.getInstance().cancel();
        GameHost.settle();
        assertTrue("TapTap cancelled", answered("link", 1));

        SignInTest.install("com.tencent.mm");
        ShadowLog.clear();
        Platform.linkAccount();
        SignInTest.choose("wechat");
        SignInTest.wechatRequest();
        SignInTest.wechatAnswers(-4, null);
        LoginHost.wait(2);
        assertTrue("WeChat refused", answered("link", 1));
    }

    @Test
    public void aRefusedScanAndQqWithoutAnAppIdFailTheLogin() throws Exception {
        LoginHost.start();
        ShadowLog.clear();
        Platform.login();
        SignInTest.choose("wechat");
        GameHost.settle();
        // Without the WeChat app installed, choosing WeChat goes through the scan flow; a denied
        // scan fails the login with code 1.
        assertTrue(DiffDevOAuthFactory.deny());
        GameHost.settle();
        assertTrue("scan refused", answered("login", 1));

        Bundle config = DHFramework.getInstance().getConf(null).DATA;
        String appId = config.getString("qq_appId");
        Field tencent = QQApi.class.getDeclaredField("tencent");
        tencent.setAccessible(true);
        // QQApi keeps its Tencent instance in a static field; it is cleared along with the app id
        // so the missing-id path is taken, then restored.
        Object made = tencent.get(null);
        try {
            config.remove("qq_appId");
            tencent.set(null, null);
            ShadowLog.clear();
            Platform.login();
            SignInTest.choose("qq");
            assertTrue("no QQ app id", answered("login", 1));
        } finally {
            config.putString("qq_appId", appId);
            tencent.set(null, made);
        }
    }
}
