/*
 * Robolectric tests of the SDK's service page. After a guest login and a submitted role,
 * Platform.kefu or the FAQ plugin opens a dialog whose WebView URL carries the role and a token
 * that the in-process account server maps back to the account. The helpers drive that page: page
 * waits for a newly shown dialog and takes its WebView, pageGoes feeds a navigation to the page's
 * WebViewClient, choose answers the file chooser, and upload answers the page's token query and
 * waits for the script that reports the result. Every test begins with LoginHost.start, either
 * directly or through loggedIn.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DALVADEXHelper;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHSPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaqTest {
    /**
     * The activity the SDK runs in, set by loggedIn or by the test itself; choose, file and png
     * read it, so it must be set before they are called.
     */
    private AppActivity game;
    /**
     * Guest account id taken from the login callback, compared with the page's userid and with the
     * server's records.
     */
    private String account;

    /** A guest logged in through the window, with its role r1 sent to the SDK. */
    private void loggedIn() throws Exception {
        game = LoginHost.start();
        account = LoginHost.guestLogin();
        // Arguments are positional: r1 becomes role_id, Hero becomes nick, s1 becomes area_id and
        // 5 becomes level in the page URL that the first test checks.
        Platform.doSubmitUserInfo("loginSuccess", "r1", "Hero", "s1", "S1", "5", "0", "", "", "0", "", "0");
        // Lets the submitted role reach the SDK before any page is opened for it.
        GameHost.settle();
    }

    /** The service page kefu opened, or null when none opened. */
    private static WebView kefu() throws InterruptedException {
        // These arguments are the values that the first test reads back from the page URL.
        return page(() -> Platform.kefu("r1", "Hero", "5", "s1"));
    }

    /** The service page that the call opened, or null when none opened. */
    private static WebView page(Runnable open) throws InterruptedException {
        // The dialog already on top is remembered, so only a different dialog that is showing
        // counts as the page this call opened.
        Dialog before = ShadowDialog.getLatestDialog();
        open.run();
        // Twenty rounds of settle, each ten looper idles with 20 ms sleeps, give the page at least
        // four seconds of wall time before null is returned.
        for (int i = 0; i < 20; i++) {
            GameHost.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                return GameHost.webView(dialog.getWindow().getDecorView());
            }
        }
        return null;
    }

    /** The page goes to the URL, as its own navigation would. */
    private static void pageGoes(WebView page, String query) throws InterruptedException {
        // Keeps the loaded URL up to its query and appends the new one, so
        // ".../service/?nick=Hero&..." with "action=close" becomes ".../service/?action=close".
        // The client's hook is called directly, as the page's own navigation would reach it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl().split("\\?")[0] + "?" + query);
        GameHost.settle();
    }

    /** The page's file chooser, and the file the user picks in it. */
    private void choose(WebView page, File file) throws InterruptedException {
        // Null callback and params: the SDK must start its chooser from this call alone.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, null, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // The result is delivered back under request code 88, the code the SDK started the chooser
        // with.
        assertEquals(88, chooser.requestCode);
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        GameHost.settle();
    }

    /** An upload action of the page, whose storage holds the token; returns the script the page is told. */
    private static String upload(WebView page, String action, String storedToken, String notify) throws InterruptedException {
        pageGoes(page, "action=" + action);
        // The SDK first reads the token from the page's localStorage. The callback gets a
        // JSON-quoted string, since evaluateJavascript hands results over JSON-encoded.
        assertEquals("javascript:window.localStorage.getItem('token')", shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + storedToken + "\"");
        // Only the last evaluated script is looked at in each round, and it counts only when it
        // starts with "javascript:" plus the notify function. The search gives up after 50 rounds.
        for (int i = 0; i < 50; i++) {
            GameHost.settle();
            String script = shadowOf(page).getLastEvaluatedJavascript();
            if (script.startsWith("javascript:" + notify)) {
                return script;
            }
        }
        throw new AssertionError("the page was not told " + notify);
    }

    private static JSONObject told(String script) throws Exception {
        // Takes the text between the first "('" and the last "')", so
        // "javascript:onImageSelect('{"code":0}')" yields {"code":0}.
        return new JSONObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")));
    }

    /**
     * Raw bytes go into the activity's cache dir, replacing any earlier file of that name.
     */
    private File file(String name, byte[] data) throws Exception {
        File file = new File(game.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private File png() throws Exception {
        File file = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8x8 PNG, so the SDK's type check reports it as png.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String token(WebView page) {
        // The token the page was opened with, used as the value the page's storage holds.
        return Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("token");
    }

    @Test
    public void kefuOpensTheServicePageWithTheRoleAndAnExchangedToken() throws Exception {
        loggedIn();
        WebView page = kefu();
        assertNotNull("no service page", page);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/service/", url.getPath());
        assertEquals("Hero", url.getQueryParameter("nick"));
        assertEquals("r1", url.getQueryParameter("role_id"));
        assertEquals("5", url.getQueryParameter("level"));
        assertEquals("s1", url.getQueryParameter("area_id"));
        assertEquals(account, url.getQueryParameter("userid"));
        assertEquals("1001", url.getQueryParameter("product_id"));
        assertEquals("1", url.getQueryParameter("channel_id"));
        // The page token is not the login token. The server issued it for this account, and
        // serviceAccount maps it back.
        assertEquals(account, LoginHost.server.serviceAccount(url.getQueryParameter("token")));
        // Every captured log line is scanned, so the exchanged token must not appear in any of
        // them.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("the exchanged token is logged: " + item.msg, item.msg.contains(url.getQueryParameter("token")));
        }

        // While the page is open, a second kefu shows no new dialog; after action=close, the SDK
        // opens one again. LoginHost.restart resets this open state between tests.
        assertNull("a second kefu while it is open", kefu());
        pageGoes(page, "action=close");
        assertNotNull("kefu after the page closed", kefu());
    }

    @Test
    public void showFaqsWithoutExtrasOpensTheServicePageOfTheSubmittedRole() throws Exception {
        loggedIn();
        // Called with only the activity: role_id comes from the submitted role, but level comes
        // out as "1" and not the submitted "5".
        WebView page = page(() -> DALVADEXHelper.getInstance().getFaq().showFaqs(game));
        assertNotNull("no service page", page);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("r1", url.getQueryParameter("role_id"));
        assertEquals("1", url.getQueryParameter("level"));
    }

    @Test
    public void anExpiredSessionGetsNoServicePage() throws Exception {
        game = LoginHost.start();
        LoginHost.newAccountLogin("faq1");
        // With the session expired at the server, no dialog appears within page's wait.
        LoginHost.server.expireToken("faq1");
        assertNull(kefu());
    }

    @Test
    public void aChosenPictureIsUploadedWithThePagesToken() throws Exception {
        loggedIn();
        WebView page = kefu();
        choose(page, png());
        // The chosen PNG is announced to the page by type before any upload.
        assertEquals("javascript:notifyJsFileInfo('png')", shadowOf(page).getLastEvaluatedJavascript());
        JSONObject answer = told(upload(page, "uploadImg", token(page), "onImageSelect"));
        assertEquals(0, answer.getInt("code"));
        // The upload with the page's own token succeeds, and the server keeps exactly one file for
        // the account.
        assertEquals(1, LoginHost.server.uploads(account).size());

        // A text file is refused with a toast, and a later uploadImg then answers code 7777 with
        // the reading-failed message.
        choose(page, file("notes.txt", "hello".getBytes()));
        assertEquals("Not supported file", ShadowToast.getTextOfLatestToast());
        answer = told(upload(page, "uploadImg", token(page), "onImageSelect"));
        assertEquals(7777, answer.getInt("code"));
        assertEquals("Image file reading failed", answer.getString("message"));
    }

    @Test
    public void aChosenVideoIsUploadedToTheSignedStorage() throws Exception {
        loggedIn();
        WebView page = kefu();
        // Sixteen bytes: a box size of 24 followed by "ftyp" and "mp42", the file-type box that
        // opens an MP4, then CR LF at offsets 12 and 13.
        choose(page, file("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', '\r', '\n', 1, 2}));
        assertEquals("javascript:notifyJsFileInfo('mp4')", shadowOf(page).getLastEvaluatedJavascript());
        JSONObject answer = told(upload(page, "uploadVideo", token(page), "onVideoSelect"));
        assertEquals(0, answer.getInt("code"));
        byte[] kept = LoginHost.server.uploads(account).values().iterator().next();
        assertEquals(16, kept.length);
        // The length and the CR at offset 12 show that the bytes reach the server unchanged.
        assertEquals('\r', kept[12]);
    }

    private static List<String> unread(Activity game) throws InterruptedException {
        List<String> answers = new ArrayList<>();
        // A JSON command to the faq plugin. Each answer is recorded as
        // "requestCode/resultCode/data", and the wait stops at the first answer or after 20
        // settles.
        DALVADEXHelper.getInstance().exec(game, "{\"pluginType\":\"faq\",\"methodName\":\"unread\"}",
                (requestCode, resultCode, data) -> answers.add(requestCode + "/" + resultCode + "/" + data));
        for (int i = 0; i < 20 && answers.isEmpty(); i++) {
            GameHost.settle();
        }
        return answers;
    }

    @Test
    public void theUnreadCountNeedsALoginAndARole() throws Exception {
        game = LoginHost.start();
        // Before any login the answer is request 44, result 1 with a message. After a guest login
        // without a role it is still result 1.
        assertEquals("[44/1/pleace login]", unread(game).toString());
        account = LoginHost.guestLogin();
        assertTrue(unread(game).get(0).startsWith("44/1/"));
        Platform.doSubmitUserInfo("loginSuccess", "r1", "Hero", "s1", "S1", "5", "0", "", "", "0", "", "0");
        GameHost.settle();
        LoginHost.server.addReply(account, "r1");
        LoginHost.server.addReply(account, "r1");
        // Once the role is submitted, the two replies the server holds for r1 come back as result
        // 0 with unread 2.
        assertEquals("[44/0/{\"unread\":2}]", unread(game).toString());
    }

    @Test
    public void anUploadWithAForeignTokenIsRefusedToThePage() throws Exception {
        loggedIn();
        WebView page = kefu();
        choose(page, png());
        // A token the server never issued is answered with 401, and nothing is stored.
        JSONObject answer = told(upload(page, "uploadImg", "not-issued", "onImageSelect"));
        assertEquals(401, answer.getInt("code"));
        assertTrue(LoginHost.server.uploads(account).isEmpty());
    }

    @Test
    public void aPageErrorLoadsTheSpareHostOnlyWhenTheTableNamesOne() throws Exception {
        loggedIn();
        WebView page = kefu();
        String failing = shadowOf(page).getLastLoadedUrl();
        // Error -2 with no spareHosts entry in the table: nothing is reloaded, so the very same
        // URL object stays the last loaded.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host unreachable", failing);
        assertSame(failing, shadowOf(page).getLastLoadedUrl());

        android.content.SharedPreferences table = DHSPUtils.getInstance(game).getSharedPreferences("dalvadex_config");
        JSONObject urls = new JSONObject(table.getString("dalvadex_config_json", "{}"));
        table.edit().putString("dalvadex_config_json", urls.put("spareHosts", new JSONObject().put("127.0.0.1", "localhost")).toString()).commit();
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host unreachable", failing);
        assertEquals(failing.replace("//127.0.0.1:", "//localhost:"), shadowOf(page).getLastLoadedUrl());
        // The session's cached account id survives the error handling.
        assertFalse(CacheManager.getString("accountid").isEmpty());
    }
}
