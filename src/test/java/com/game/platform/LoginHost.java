package com.game.platform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.ui.phone.AccountLoginFragment;
import com.dalvadex.login.ui.phone.ChaptchaLoginFragment;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.dh.faq.channel.dianhunkf.DHFaq2dianhunkf;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHSecurityUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import accountserver.AccountServer;

/** The game with the SDK started against an in-process account server, and the SDK's windows as they open. */
final class LoginHost {
    static AccountServer server;

    private LoginHost() {
    }

    /** A new process of the game with nothing stored, against the account server. */
    static AppActivity start() throws Exception {
        if (server == null) {
            server = AccountServer.start(0);
        }
        server.setRealNameLevel(0);
        server.setHeartbeatValue(0);
        server.setBindPhonePop(0, 0);
        AppActivity activity = restart();
        for (UserInfo user : UserInfoStore.getInstance().getAllUsers(activity)) {
            UserInfoStore.getInstance().deleteUser(activity, user.getUid());
        }
        LoginService.getInstance().saveLoginInfo(activity, "");
        return activity;
    }

    /**
     * The game started again: the SDK's process-wide state is as a new process has it (this JVM
     * keeps statics between tests), the stored accounts stay. Points the URL table at the account
     * server, and inits the SDK.
     */
    static AppActivity restart() throws Exception {
        set(DALVADEXPlatform.class, "loggedOut", false);
        set(DALVADEXPlatform.class, "initialized", false);
        set(ChaptchaLoginFragment.class, "countdownSeconds", 0);
        set(ChaptchaLoginFragment.class, "countdownStartTime", 0L);
        set(ViewClickFilter.class, "lastViewId", 0);
        set(Platform.class, "dhaccountid", "");
        for (String key : new String[]{"accountid", "token", "logintype", "loginResult", "gameUserInfo"}) {
            CacheManager.put(key, null);
        }
        Field faqOpening = DHFaq2dianhunkf.class.getDeclaredField("faqOpening");
        faqOpening.setAccessible(true);
        faqOpening.set(DHFaq2dianhunkf.getInstance(), false);
        AccountLoginFragment.rememberedAccount = "";
        AppActivity activity = GameHost.launch();
        try (InputStream in = activity.getAssets().open("dalvadex_config.json")) {
            String table = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()
                    .replace(":18380", ":" + server.port());
            DHSPUtils.getInstance(activity).getSharedPreferences("dalvadex_config").edit()
                    .putString("dalvadex_config_json", table).commit();
        }
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.initSDK();
        GameHost.awaitScript(from, "initCallback");
        return activity;
    }

    /** Sets a process-wide field of the SDK, as a new process or the time passing has it. */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Registers an account straight at the server, as another device would have. */
    static void register(String name, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Native/AjaxRegSDKHandler.ashx").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("action=accountreg&username=" + name + "&userpwd=" + DHSecurityUtils.getMd5(password)).getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
    }

    /** Runs the main looper past the given seconds, as that much time passing would. */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The dialog the SDK shows on the activity, of the given type. */
    static <T extends Fragment> T dialog(Activity activity, Class<T> type) throws InterruptedException {
        GameHost.settle();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The next SDK window the code started, created as the system would. */
    static <T extends Activity> T window(Class<T> type) throws InterruptedException {
        return started(type).get();
    }

    /** The same, with its controller, to take it through the system's steps. */
    static <T extends Activity> ActivityController<T> started(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            GameHost.settle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    static View view(Activity activity, String id) {
        Context context = activity;
        return activity.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
    }

    static View find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    static void type(View field, String text) {
        EditText edit = field instanceof EditText ? (EditText) field : findEdit(field);
        edit.setText(text);
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View view) throws InterruptedException {
        view.performClick();
        GameHost.settle();
    }

    static final String SUCCESS = "callByNative\\('%s', 'success\\|(\\d+)\\|%s\\|[0-9a-f]{32}\\|\\d+\\|[0-9a-f]{32}'\\)";

    static View channel(PhoneLoginActivity window, String code) {
        return ((ViewGroup) view(window, "dalvadex_phone_login_channels")).findViewWithTag(code);
    }

    static void agree(PhoneLoginActivity window, String agreement) throws InterruptedException {
        click(((ViewGroup) view(window, agreement)).findViewById(window.getResources().getIdentifier("dalvadex_ql_cb", "id", window.getPackageName())));
    }

    static String awaitLogin(int from, String func, String loginType) throws InterruptedException {
        String script = GameHost.awaitScript(from, func);
        assertNotNull(func + " not called", script);
        assertTrue(script, script.matches(String.format(SUCCESS, func, loginType)));
        return script.split("\\|")[1];
    }

    /** Logs in as a guest through the window; returns the guest's account id. */
    static String guestLogin() throws Exception {
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.login();
        click(channel(window(PhoneLoginActivity.class), "guest"));
        return awaitLogin(from, "loginCallback", "10");
    }

    /** A new account, registered at the server and logged in through the account pages; returns its id. */
    static String newAccountLogin(String name) throws Exception {
        register(name, "secret123");
        int from = CocosJavascriptJavaBridge.scripts().size();
        accountLogin(name, "secret123");
        return awaitLogin(from, "loginCallback", "1");
    }

    /** Opens the account page of a fresh login window and submits the name and password there. */
    static PhoneLoginActivity accountLogin(String name, String password) throws Exception {
        Platform.login();
        return submitAccount(window(PhoneLoginActivity.class), name, password);
    }

    /** Submits the name and password on the account page of the login window. */
    static PhoneLoginActivity submitAccount(PhoneLoginActivity window, String name, String password) throws Exception {
        click(channel(window, "account"));
        type(view(window, "dalvadex_edittext_name"), name);
        type(view(window, "dalvadex_edittext_pwd"), password);
        agree(window, "dalvadex_login_atv");
        click(view(window, "dalvadex_btn_login"));
        return window;
    }

}
