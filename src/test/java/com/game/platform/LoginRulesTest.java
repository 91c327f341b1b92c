/*
 * Robolectric tests of the SDK's login rules against the in-process account server: activation
 * codes, pending deletion, answers that are not JSON, token expiry, the stored account history,
 * the ID-card and real-name steps, heartbeats, bound guests and deleting stored accounts. Most
 * tests set server state, or queue a single answer with answerNext keyed by path and action. They
 * then drive the login window through LoginHost and judge the outcome by the scripts reaching the
 * game, by toasts, or by the account store. A login counts only when awaitLogin matches the
 * loginCallback success script with the expected login type, "1" for account logins.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.dialog.AlertDialog;
import com.dalvadex.login.dialog.Dialog;
import com.dalvadex.login.dialog.HealthGameTipsDialog;
import com.dalvadex.login.dialog.IdcardDialog;
import com.dalvadex.login.dialog.NoticeDialog;
import com.dalvadex.login.dialog.UnderageTipsDialog;
import com.dalvadex.login.dialog.WelcomeDialog;
import com.dalvadex.login.ui.phone.AccountLoginFragment;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dalvadex.login.ui.phone.RegisterFragment;
import com.dh.DALVADEXHelper;
import com.dh.platform.widget.splash.ReconfirmDialog;
import com.dh.platform.widget.splash.UserAgreedAlert;
import com.dh.platform.widget.ActivationCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the login jobs rest on: the server's result codes, the account history, the ID-card check. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void unactivatedAccountLogsInOnlyWithTheRightActivationCode() throws Exception {
        AppActivity game = LoginHost.start();
        LoginHost.register("player11", "secret123");
        // The server asks this account for code ACT123, so the SDK shows ActivationCodeDialog
        // instead of calling back.
        LoginHost.server.requireActivation("player11", "ACT123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("player11", "secret123");
        View form = LoginHost.dialog(game, ActivationCodeDialog.class).getView();
        LoginHost.type(LoginHost.find(form, "dh_activation_code_input"), "WRONG1");
        LoginHost.click(LoginHost.find(form, "dh_activation_code_commit"));
        assertEquals("激活码错误", ShadowToast.getTextOfLatestToast());
        // awaitScript returns null only after its 250 rounds, so no loginCallback may arrive
        // during that wait after the wrong code.
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        // The same dialog stays usable, and the right code completes the login.
        LoginHost.type(LoginHost.find(form, "dh_activation_code_input"), "ACT123");
        LoginHost.click(LoginHost.find(form, "dh_activation_code_commit"));
        LoginHost.awaitLogin(from, "loginCallback", "1");
    }

    @Test
    public void accountPendingDeletionLogsInOnceTheDeletionIsCancelled() throws Exception {
        AppActivity game = LoginHost.start();
        LoginHost.register("player12", "secret123");
        // With a deletion requested, the SDK shows an alert, and the login completes only after
        // the alert's second button is clicked.
        LoginHost.server.requestDeletion("player12");
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("player12", "secret123");
        View alert = LoginHost.dialog(game, AlertDialog.class).getView();
        LoginHost.click(LoginHost.find(alert, "dalvadex_dialog_btn_2"));
        LoginHost.awaitLogin(from, "loginCallback", "1");
    }

    /** Logs in through the SDK as Platform.login does, with the name and password; returns the SDK's answers. */
    private static List<String> sdkLogin(AppActivity game, String name) throws Exception {
        List<String> answers = new ArrayList<>();
        // Calls the platform's login directly, so the outcome arrives as "requestCode/resultCode"
        // entries and not as game scripts.
        DALVADEXHelper.getInstance().getPlatform().login(game, (requestCode, resultCode, data) -> answers.add(requestCode + "/" + resultCode));
        // Cleared, as a new process has it, before the window's buttons are clicked again in the
        // same test.
        LoginHost.set(ViewClickFilter.class, "lastViewId", 0);
        LoginHost.submitAccount(LoginHost.window(PhoneLoginActivity.class), name, "secret123");
        return answers;
    }

    @Test
    public void anAnswerThatIsNotJsonFailsThePasswordLoginAndTheDeletionCancel() throws Exception {
        AppActivity game = LoginHost.start();
        LoginHost.register("player21", "secret123");
        // The RSA key request gets an HTML body, and the password login answers request 1, result
        // 1.
        LoginHost.server.answerNext("/api/Sign/GetRSANE#", "<html>502 Bad Gateway</html>");
        assertEquals(List.of("1/1"), sdkLogin(game, "player21"));

        LoginHost.server.requestDeletion("player21");
        LoginHost.server.answerNext("/Native/AjaxQuickLoginSDK.ashx#cancellogoff", "<html>502 Bad Gateway</html>");
        List<String> answers = sdkLogin(game, "player21");
        // The second button sends cancellogoff, which gets the HTML body. The single "1/1" entry
        // shows no success came before the failure.
        LoginHost.click(LoginHost.find(LoginHost.dialog(game, AlertDialog.class).getView(), "dalvadex_dialog_btn_2"));
        assertEquals(List.of("1/1"), answers);
    }

    @Test
    public void theSdksWindowsCanBeRecreatedByTheSystem() throws Exception {
        // Launched without start, since only the classes' construction is checked.
        AppActivity game = GameHost.launch();
        for (Class<?> type : new Class<?>[]{AlertDialog.class, Dialog.class, HealthGameTipsDialog.class, IdcardDialog.class, NoticeDialog.class,
                UnderageTipsDialog.class, WelcomeDialog.class, AccountLoginFragment.class, RegisterFragment.class,
                com.dh.platform.widget.splash.NoticeDialog.class, ReconfirmDialog.class, UserAgreedAlert.class}) {
            // Fragment.instantiate builds each class by name with its public no-argument
            // constructor, as the system does when it recreates a window. A class without one
            // would throw here.
            assertEquals(type, android.app.Fragment.instantiate(game, type.getName()).getClass());
        }
    }

    @Test
    public void expiredTokenDropsTheStoredAccountOnTheNextStart() throws Exception {
        LoginHost.start();
        LoginHost.register("player13", "secret123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("player13", "secret123");
        LoginHost.awaitLogin(from, "loginCallback", "1");
        // The stored account keeps its token locally while the server no longer accepts it.
        LoginHost.server.expireToken("player13");
        // restart resets the SDK's process state but keeps the stored accounts, so the next login
        // tries the stored one automatically.
        AppActivity game = LoginHost.restart();
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        GameHost.settle();
        assertEquals("自动登录失败，需要您手动重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        assertTrue(UserInfoStore.getInstance().getAllUsers(game).isEmpty());
        // The failed auto-login shows the toast, sends no callback, and empties both the history
        // and the last login info.
        assertEquals("", LoginService.getLastLoginInfo(game));
    }

    @Test
    public void historyKeepsTheFiveNewestAccountsAndNoGuests() throws Exception {
        AppActivity game = LoginHost.start();
        UserInfoStore store = UserInfoStore.getInstance();
        // Six account users u1 to u6 are saved with times 1 to 6. Then u3 is saved again with type
        // 901 at time 7, and a guest of type 10 is refused with false.
        for (int i = 1; i <= 6; i++) {
            store.saveUser(game, user("u" + i, 1, i));
        }
        store.saveUser(game, user("u3", 901, 7));
        assertTrue(!store.saveUser(game, user("guest", 10, 8)));
        List<String> uids = new ArrayList<>();
        for (UserInfo info : store.getAllUsers(game)) {
            uids.add(info.getUid());
        }
        // The history is newest first: u3 (7), u6, u5, u4, u2. The oldest, u1, is dropped to keep
        // five, and u3 appears once.
        assertEquals(List.of("u3", "u6", "u5", "u4", "u2"), uids);
    }

    /**
     * The stored token is "t" plus the uid, and the name equals the uid.
     */
    private static UserInfo user(String uid, int loginType, long time) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setUname(uid);
        user.setToken("t" + uid);
        user.setLoginType(loginType);
        user.setTime(time);
        return user;
    }

    /** A new account's login at real-name level 2, with the ID-card dialog filled in; returns the dialog's form. */
    private static View idCardFilledIn(AppActivity game, String account, String name, String idNumber) throws Exception {
        // Level 2 makes the login stop at IdcardDialog until a name and ID number are committed.
        LoginHost.server.setRealNameLevel(2);
        LoginHost.register(account, "secret123");
        LoginHost.accountLogin(account, "secret123");
        View form = LoginHost.dialog(game, IdcardDialog.class).getView();
        LoginHost.type(LoginHost.find(form, "dalvadex_edittext_name"), name);
        LoginHost.type(LoginHost.find(form, "dalvadex_edittext_idcard"), idNumber);
        return form;
    }

    @Test
    public void minorsIdCardIsSubmittedOnlyAfterTheNoticeIsConfirmed() throws Exception {
        AppActivity game = LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        View form = idCardFilledIn(game, "player14", "李四", "110101201501010011");
        LoginHost.click(LoginHost.find(form, "dalvadex_btn_commit"));
        // For this ID number, committing opens NoticeDialog first, and no loginCallback arrives
        // while it is open. Only its first button sends the card and completes the login.
        View notice = LoginHost.dialog(game, NoticeDialog.class).getView();
        assertNull(GameHost.awaitScript(from, "loginCallback"));
        LoginHost.click(LoginHost.find(notice, "dalvadex_dialog_btn_1"));
        LoginHost.awaitLogin(from, "loginCallback", "1");
    }

    @Test
    public void aRealNameQueryTheServerRefusesStillEndsTheLogin() throws Exception {
        AppActivity game = LoginHost.start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        View form = idCardFilledIn(game, "player22", "张三", "11010119900307001X");
        // The real-name query gets resultCode 11001 once, and the login still reaches a success
        // callback.
        LoginHost.server.answerNext("/Wbsrv/Check_Login_RealNameAuth.aspx#gettokenauthnative", "{\"resultCode\":11001,\"resultInfo\":\"busy\"}");
        LoginHost.click(LoginHost.find(form, "dalvadex_btn_commit"));
        LoginHost.awaitLogin(from, "loginCallback", "1");
    }

    @Test
    public void heartbeatReportsEachMinuteOfALoginAndStopsAtLogout() throws Exception {
        LoginHost.start();
        // Value 1 enables heartbeats: one is reported at login and one more after 60 seconds of
        // looper time.
        LoginHost.server.setHeartbeatValue(1);
        LoginHost.register("player15", "secret123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.accountLogin("player15", "secret123");
        LoginHost.awaitLogin(from, "loginCallback", "1");
        GameHost.settle();
        assertEquals(1, LoginHost.server.heartbeats("player15"));
        LoginHost.wait(60);
        GameHost.settle();
        assertEquals(2, LoginHost.server.heartbeats("player15"));
        Platform.loginOut();
        GameHost.awaitScript(from, "loginOutBack");
        LoginHost.wait(120);
        GameHost.settle();
        // After logout, another 120 seconds add no heartbeat.
        assertEquals(2, LoginHost.server.heartbeats("player15"));
    }

    @Test
    public void boundGuestsDeviceIsSentToTheBoundAccountsLogin() throws Exception {
        LoginHost.start();
        LoginHost.guestLogin();
        int from = CocosJavascriptJavaBridge.scripts().size();
        // The guest is linked to account player16 through the link window's account page.
        Platform.linkAccount();
        PhoneLoginActivity link = LoginHost.window(PhoneLoginActivity.class);
        LoginHost.click(LoginHost.channel(link, "account"));
        LoginHost.type(LoginHost.view(link, "dalvadex_edittext_name"), "player16");
        LoginHost.type(LoginHost.view(link, "dalvadex_edittext_pwd"), "secret123");
        LoginHost.click(LoginHost.view(link, "dalvadex_btn_login"));
        GameHost.awaitScript(from, "linkAccountCallback");
        Platform.loginOut();
        GameHost.awaitScript(from, "loginOutBack");
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        LoginHost.click(LoginHost.view(window, "dalvadex_tv_btn_other"));
        LoginHost.click(LoginHost.channel(window, "guest"));
        // On the next login, choosing the guest channel puts the bound account's name into the
        // form, and the window stays open.
        assertEquals("player16", ((TextView) LoginHost.view(window, "dalvadex_view_edittext")).getText().toString());
        assertTrue(!window.isFinishing());
    }
    @Test
    public void aBoundGuestAnswerWithoutItsChannelEndsTheWindow() throws Exception {
        LoginHost.start();
        // A bound-guest answer 11007 whose datum is "{}", with no channel, makes the window
        // finish.
        LoginHost.server.answerNext("/Native/AjaxQuickLoginSDK.ashx#mobileuserlogin",
                "{\"resultCode\":11007,\"resultInfo\":\"bound\",\"datum\":\"{}\"}");
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        LoginHost.click(LoginHost.channel(window, "guest"));
        assertTrue(window.isFinishing());
    }

    @Test
    public void deletingAnotherStoredAccountLogsInTheOneShown() throws Exception {
        LoginHost.start();
        // Three accounts are each registered, logged in and logged out in turn. The other-account
        // button is clicked only when the window shows a stored account first.
        for (String name : new String[]{"player23", "player24", "player25"}) {
            LoginHost.register(name, "secret123");
            Platform.login();
            PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
            if (LoginHost.view(window, "dalvadex_tv_btn_other") != null) {
                LoginHost.click(LoginHost.view(window, "dalvadex_tv_btn_other"));
            }
            int from = CocosJavascriptJavaBridge.scripts().size();
            LoginHost.set(ViewClickFilter.class, "lastViewId", 0);
            LoginHost.submitAccount(window, name, "secret123");
            LoginHost.awaitLogin(from, "loginCallback", "1");
            Platform.loginOut();
            GameHost.settle();
        }
        Platform.login();
        PhoneLoginActivity window = LoginHost.window(PhoneLoginActivity.class);
        Spinner shown = (Spinner) LoginHost.view(window, "dalvadex_sp_account");
        // The second stored account is selected, then the delete button in the third item's view
        // is clicked. The login that follows must use the account the spinner shows.
        shown.setSelection(1);
        GameHost.settle();
        LoginHost.click(LoginHost.find(shown.getAdapter().getView(2, null, shown), "dalvadex_item_btn"));
        String account = ((UserInfo) shown.getSelectedItem()).getUid();
        int from = CocosJavascriptJavaBridge.scripts().size();
        LoginHost.set(ViewClickFilter.class, "lastViewId", 0);
        LoginHost.click(LoginHost.view(window, "dalvadex_btn_login"));
        assertEquals(account, LoginHost.awaitLogin(from, "loginCallback", "1"));
    }
}
