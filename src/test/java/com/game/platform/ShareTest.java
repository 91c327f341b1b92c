/*
 * Robolectric tests of sharing and invites: a Platform share call opens a panel dialog, the test
 * clicks an entry, then checks the shareCallback script and the ShareAction appended to
 * ShareAction.SHARED. Whether the chosen app counts as installed is set through the shadow package
 * manager. Tests that need other settings edit the framework's config bundle or replace DHShare's
 * private channel object, and put the old values back in finally, since later tests read the same
 * bundle and instance.
 */
package com.game.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.framework.DHFramework;
import com.dh.share.DHShare;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private static AppActivity start() throws Exception {
        // Fails the test if initSDK sends no initCallback script.
        AppActivity activity = GameHost.launch();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.initSDK();
        assertNotNull(GameHost.awaitScript(from, "initCallback"));
        return activity;
    }

    private static void install(AppActivity activity, String appPackage) {
        // Setting applicationInfo as well lets package-manager lookups by name find the app as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = appPackage;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = appPackage;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The share panel that opened: its entries, after choosing the one named. */
    private static CharSequence[] choose(String platform) throws InterruptedException {
        // Settles first so the panel has been shown; returns every entry, not just the chosen one,
        // so tests can check the order.
        GameHost.settle();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no share panel", panel);
        CharSequence[] items = shadowOf(panel).getItems();
        shadowOf(panel).clickOnItem(java.util.Arrays.asList(items).indexOf(platform));
        return items;
    }

    @Test
    public void initStartsUmengWithTheAppKey() throws Exception {
        start();
        GameHost.settle();
        assertEquals("umeng-game-key", UMConfigure.appKey);
    }

    @Test
    public void shareLinkThroughThePanelToAnInstalledApp() throws Exception {
        AppActivity activity = start();
        install(activity, "com.tencent.mm");
        int from = CocosJavascriptJavaBridge.scripts().size();
        // Index of the next recorded share, so the assertions read this test's ShareAction and not
        // one left by an earlier test.
        int shared = ShareAction.SHARED.size();
        Platform.shareLink("https://example.org/p", "title", "", "msg");
        // With the panel config "wechat|qq" that other tests restore, the wechat entry yields two
        // items, WEIXIN and WEIXIN_CIRCLE, followed by QQ.
        assertArrayEquals(new CharSequence[]{"WEIXIN", "WEIXIN_CIRCLE", "QQ"}, choose("WEIXIN"));
        assertEquals("callByNative('shareCallback', 'success')", GameHost.awaitScript(from, "shareCallback"));
        ShareAction share = ShareAction.SHARED.get(shared);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals("https://example.org/p", share.web.url);
        assertEquals("title", share.web.title);
        assertEquals("msg", share.web.description);
    }

    @Test
    public void shareLinkToAnAppNotInstalledFailsWithAToast() throws Exception {
        start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.shareLink("https://example.org/p", "title", "", "msg");
        choose("WEIXIN");
        assertEquals("callByNative('shareCallback', 'fail')", GameHost.awaitScript(from, "shareCallback"));
        // No package was installed here, so choosing WEIXIN fails and shows the not-installed
        // toast.
        assertEquals("没有安装该应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImgSharesTheWrittenPictureAndRefusesAMissingFile() throws Exception {
        AppActivity activity = start();
        install(activity, "com.tencent.mobileqq");
        File png = new File(activity.getCacheDir(), "shot.png");
        // A 4×4 ARGB image compressed to PNG in the cache directory is the picture to share.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int from = CocosJavascriptJavaBridge.scripts().size();
        int shared = ShareAction.SHARED.size();
        Platform.shareImg(png.getPath(), "text");
        choose("QQ");
        assertEquals("callByNative('shareCallback', 'success')", GameHost.awaitScript(from, "shareCallback"));
        ShareAction share = ShareAction.SHARED.get(shared);
        assertEquals(SHARE_MEDIA.QQ, share.platform);
        assertNotNull(share.image.bitmap);
        assertEquals("text", share.text);

        from = CocosJavascriptJavaBridge.scripts().size();
        // A path with no file still opens the panel but answers fail and records no share, which
        // the size check confirms.
        Platform.shareImg(new File(activity.getCacheDir(), "none.png").getPath(), "text");
        choose("QQ");
        assertEquals("callByNative('shareCallback', 'fail')", GameHost.awaitScript(from, "shareCallback"));
        assertEquals(shared + 1, ShareAction.SHARED.size());
    }

    @Test
    public void gameInvitesFailsOnTheUmengChannel() throws Exception {
        start();
        int from = CocosJavascriptJavaBridge.scripts().size();
        invite();
        assertEquals("callByNative('gameInvitesCallback', 'fail')", GameHost.awaitScript(from, "gameInvitesCallback"));
    }

    /** Platform.gameInvites is private: the script reaches it through the bridge, which ignores access. */
    private static void invite() throws Exception {
        Method invites = Platform.class.getDeclaredMethod("gameInvites", String.class, String.class, String.class, String.class);
        invites.setAccessible(true);
        // The target is static, so the receiver is null; the four strings go in the declared
        // order.
        invites.invoke(null, "t", "m", "memo", "1");
    }

    @Test
    public void panelFollowsTheConfigOrderAndOffersOnlyPlatformsWithAnAppId() throws Exception {
        AppActivity activity = start();
        // The framework's config bundle; edits here are seen by code that reads config later, so
        // every edit is undone in finally.
        android.os.Bundle config = DHFramework.getInstance().getConf(activity).DATA;
        String wechat = config.getString("wechat_appId");
        Field channel = DHShare.class.getDeclaredField("channel");
        channel.setAccessible(true);
        Object umeng = channel.get(DHShare.getInstance());
        try {
            config.putString("umeng_platform", "qq|sina|wechat");
            config.remove("wechat_appId");
            // A fresh instance of the same class, built by its no-arg constructor after the edits,
            // is what picks up the changed panel config.
            Constructor<?> make = umeng.getClass().getDeclaredConstructor();
            make.setAccessible(true);
            channel.set(DHShare.getInstance(), make.newInstance());
            Platform.shareLink("https://example.org/p", "title", "", "msg");
            GameHost.settle();
            // Order follows the config, and only QQ remains: wechat lost its app id and sina is
            // not offered.
            assertArrayEquals(new CharSequence[]{"QQ"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        } finally {
            // Restores what the other share tests expect: "wechat|qq", the saved WeChat app id and
            // the original channel.
            config.putString("umeng_platform", "wechat|qq");
            config.putString("wechat_appId", wechat);
            channel.set(DHShare.getInstance(), umeng);
        }
    }

    @Test
    public void likeAndSdkVersionBeforeAnyOtherShareCallResolveTheChannel() throws Exception {
        AppActivity activity = start();
        // Fresh DHShare instances with no prior share call must find the channel themselves; like
        // answers request code 6 with result 1.
        assertEquals("7.3.7", new DHShare().sdkVersion());
        List<String> answers = new ArrayList<>();
        new DHShare().like(activity, "post1", 1, (requestCode, resultCode, data) -> answers.add(requestCode + "/" + resultCode));
        assertEquals("[6/1]", answers.toString());
    }

    @Test
    public void withoutAShareChannelSharesAndInvitesAnswerFail() throws Exception {
        AppActivity activity = start();
        android.os.Bundle config = DHFramework.getInstance().getConf(activity).DATA;
        try {
            // Without dh_shareName no channel is chosen, so shares and invites answer fail.
            config.remove("dh_shareName");
            int from = CocosJavascriptJavaBridge.scripts().size();
            Platform.shareLink("https://example.org/p", "title", "", "msg");
            assertEquals("callByNative('shareCallback', 'fail')", GameHost.awaitScript(from, "shareCallback"));
            invite();
            assertEquals("callByNative('gameInvitesCallback', 'fail')", GameHost.awaitScript(from, "gameInvitesCallback"));
            // No initCallback follows from this index: removing the setting does not trigger a new
            // init.
            assertNull(GameHost.awaitScript(from, "initCallback"));
        } finally {
            // Puts back the channel name the other tests rely on.
            config.putString("dh_shareName", "ushare");
        }
    }
}
