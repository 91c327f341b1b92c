/*
 * Checks how the login interceptor decides from the indulge rules carried in a login's userinfo,
 * and how the whole login flow handles a restricted account, a refused account-type query and a
 * guest under the strictest real-name level. The first test calls LoginIntercept.intercept
 * directly with built login JSON and collects its answers. The others drive LoginHost and its
 * server, and each expects that no loginCallback reaches the script.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.login.dialog.Dialog;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.tools.intercept.LoginIntercept;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest {

    /**
     * userinfo is a string that holds an indulge object with the given flags and a fixed sdkInfo,
     * which the failing cases echo back. With withAge false the age field is left out, and the
     * interceptor then answers with a message that starts with "fail ".
     */
    private static String login(int isRealNameAuth, int level, int indulge, boolean withAge) throws Exception {
        JSONObject rules = new JSONObject().put("isRealNameAuth", isRealNameAuth).put("realNameAuthLevel", level)
                .put("indulge", indulge).put("indulgeLevel", 0).put("isAdult", 0).put("sdkInfo", "请先实名");
        if (withAge) {
            rules.put("age", 0);
        }
        return new JSONObject().put("accountid", "1").put("logintype", 1)
                .put("userinfo", new JSONObject().put("indulge", rules).toString()).toString();
    }

    /** What the interceptor answers for the login, with no channel to ask for the real name. */
    private static List<String> intercept(String login) throws Exception {
        List<String> answers = new ArrayList<>();
        // A null channel and request code 1, so every answer starts with "1/". A pass returns the
        // login string unchanged with result 0.
        new LoginIntercept().intercept(GameHost.launch(), null, "login",
                (requestCode, resultCode, data) -> answers.add(requestCode + "/" + resultCode + "/" + data), 1, 0, login);
        return answers;
    }

    /**
     * Levels 0 and 1, the unknown level 3 and an indulge of 2 all pass. Level 2 and a restricted
     * account (indulge 1) fail with sdkInfo, because there is no channel to ask for the real name.
     */
    @Test
    public void theLoginInterceptorPassesOrFailsByTheLoginsRules() throws Exception {
        String free = login(0, 0, 0, true);
        assertEquals("level 0 passes", List.of("1/0/" + free), intercept(free));
        String optional = login(0, 1, 0, true);
        assertEquals("level 1 without a channel passes", List.of("1/0/" + optional), intercept(optional));
        assertEquals("level 2 without a channel fails with the server's text", List.of("1/1/请先实名"), intercept(login(0, 2, 0, true)));
        String other = login(1, 0, 2, true);
        assertEquals("an indulge other than 0 or 1 passes once", List.of("1/0/" + other), intercept(other));
        String unknownLevel = login(0, 3, 0, true);
        assertEquals("an unknown level passes", List.of("1/0/" + unknownLevel), intercept(unknownLevel));
        assertEquals("a restricted account without a channel fails", List.of("1/1/请先实名"), intercept(login(1, 0, 1, true)));
        List<String> missing = intercept(login(0, 0, 0, false));
        assertEquals(1, missing.size());
        assertTrue(missing.get(0), missing.get(0).startsWith("1/1/fail "));
    }

    @Test
    public void aRestrictedAccountIsLoggedOutAndAskedToLogInAgain() throws Exception {
        LoginHost.start();
        LoginHost.register("tools7", "secret123");
        LoginHost.server.restrict("tools7", true);
        LoginHost.server.setRealNameLevel(0);
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("tools7", "secret123");
        LoginHost.window(PhoneLoginActivity.class);
        assertNull(GameHost.awaitScript(from, "loginCallback"));
    }

    @Test
    public void anAccountTypeTheServerCannotGiveFailsTheRealNameCheck() throws Exception {
        AppActivity game = LoginHost.start();
        LoginHost.server.setRealNameLevel(2);
        String refusal = "{\"result\":0,\"msg\":\"busy\"}";
        // The server's next account-type answer is the refusal. After the guest login and the
        // closed dialog, that exact body appears as a toast and no loginCallback follows.
        LoginHost.server.answerNext("/Wbsrv/AccountType.aspx#getaccounttype", refusal);
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        LoginHost.click(LoginHost.channel(LoginHost.window(PhoneLoginActivity.class), "guest"));
        LoginHost.click(LoginHost.find(ToolsTest.awaitDialog(game, Dialog.class).getView(), "dalvadex_iv_close"));
        GameHost.settle();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertNull(GameHost.awaitScript(from, "loginCallback"));
    }

    @Test
    public void aGuestIsAskedToBindAnAccountBeforeTheRealNameCheck() throws Exception {
        AppActivity game = LoginHost.start();
        LoginHost.server.setRealNameLevel(2);
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        LoginHost.click(LoginHost.channel(LoginHost.window(PhoneLoginActivity.class), "guest"));
        LoginHost.click(LoginHost.find(ToolsTest.awaitDialog(game, Dialog.class).getView(), "dalvadex_iv_close"));
        PhoneLoginActivity link = LoginHost.window(PhoneLoginActivity.class);
        assertEquals("您需要先绑定账号", ShadowToast.getTextOfLatestToast());
        assertNull("the link window offers no guest", LoginHost.channel(link, "guest"));
        link.onFinish(true);
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        assertEquals("the refused guest is not the SDK's login", "", DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid);
    }
}
