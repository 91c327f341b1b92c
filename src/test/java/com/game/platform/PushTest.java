/*
 * Robolectric tests that drive the game's push calls on Platform and check what comes back:
 * scripts sent through CocosJavascriptJavaBridge, the push service's device id and tags, and the
 * permission requests and settings intents the activity records. All but the last test begin with
 * start, which builds the activity, sets the notification switch and waits for the init callback.
 * Scripts are matched by taking the bridge's script-list size before a call and awaiting a named
 * callback after that index. Revoke answers are checked across pause and resume of one controller.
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.DALVADEXHelper;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.widget.splash.BaseSpashActivity;
import com.dh.push.channel.alipush.PopupPushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * Kept so the revoke test can pause and resume the same activity that start built.
     */
    private ActivityController<AppActivity> game;

    /**
     * The switch is set before Platform.initSDK, so init already sees the chosen notification
     * state; the test fails here if no initCallback script follows.
     */
    private AppActivity start(boolean notificationsOn) throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = game.get();
        notifications(activity, notificationsOn);
        // Awaiting from this index skips scripts earlier calls left in the list.
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.initSDK();
        assertNotNull(GameHost.awaitScript(from, "initCallback"));
        return activity;
    }

    private static void notifications(Activity activity, boolean on) {
        // Sets what NotificationManager reports as enabled; queryPushPermission's answer follows
        // this flag, as the permission-query test shows.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(on);
    }

    @Test
    public void initSdkRegistersThisDeviceForPush() throws Exception {
        // Taken before start, so the count below includes the init callback that start itself
        // triggers.
        int from = CocosJavascriptJavaBridge.scripts().size();
        start(true);
        GameHost.settle();
        CloudPushService push = PushServiceFactory.getCloudPushService();
        assertEquals("ali-game-key", PushServiceFactory.appKey());
        assertNotNull(push.getDeviceId());
        assertEquals(push.getDeviceId(), CacheManager.getString("aliyunPushDeviceId"));
        assertEquals(0, push.getBadgeNum());
        List<String> scripts = CocosJavascriptJavaBridge.scripts();
        // Exactly one success answer must follow; a repeated init answer would raise the count to
        // two.
        assertEquals(1, scripts.subList(from, scripts.size()).stream().filter(s -> s.startsWith("callByNative('initCallback', 'success|")).count());
    }

    @Test
    public void pushAliasIsADeviceTagUntilDeleted() throws Exception {
        start(true);
        Platform.setPushAlias("a");
        GameHost.settle();
        assertTrue(PushServiceFactory.getCloudPushService().tags().contains("a"));
        Platform.delPushAlias("a");
        GameHost.settle();
        assertFalse(PushServiceFactory.getCloudPushService().tags().contains("a"));
    }

    @Test
    public void queryPushPermissionFollowsTheNotificationSwitch() throws Exception {
        AppActivity activity = start(true);
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.queryPushPermission();
        assertEquals("callByNative('queryPushPermissionCallback', 'success')", GameHost.awaitScript(from, "queryPushPermissionCallback"));
        // Turned off after init, so the next query shows the answer reads the current switch
        // rather than the state at init.
        notifications(activity, false);
        from = CocosJavascriptJavaBridge.scripts().size();
        Platform.queryPushPermission();
        assertEquals("callByNative('queryPushPermissionCallback', 'fail')", GameHost.awaitScript(from, "queryPushPermissionCallback"));
    }

    /** Asks for the permission with notifications off; answers the request as the user would. */
    private static String askAndAnswer(AppActivity activity, boolean grant) throws Exception {
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.activePushPermission();
        GameHost.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code the push module uses for the notification permission request.
        assertEquals(1696674719, request.requestCode);
        assertEquals(POST_NOTIFICATIONS, request.requestedPermissions[0]);
        if (grant) {
            // Granting sets both the app permission and the notification switch, the state a
            // user's grant leaves behind.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
            notifications(activity, true);
        }
        // The permission window's result is delivered for a denial too; the test then expects a
        // fail answer.
        answer(activity, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        return GameHost.awaitScript(from, "activePushPermissionCallback");
    }

    /** The system's permission window answers the game's open request. */
    private static void answer(AppActivity activity, int result) {
        // Takes the next intent started for a result, here the system permission window, and
        // returns RESULT_OK with the platform's extras for requested names and per-name results,
        // one entry each.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{POST_NOTIFICATIONS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void activePushPermissionAsksAndAnswersTheUsersChoice() throws Exception {
        AppActivity activity = start(false);
        // Deny comes first: once granted with the switch on, a later activate answers without
        // asking.
        assertEquals("callByNative('activePushPermissionCallback', 'fail')", askAndAnswer(activity, false));
        assertEquals("callByNative('activePushPermissionCallback', 'success')", askAndAnswer(activity, true));

        // Kept to show that the third activate, made with notifications on, answers success
        // without a new permission request.
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.activePushPermission();
        assertEquals("callByNative('activePushPermissionCallback', 'success')", GameHost.awaitScript(from, "activePushPermissionCallback"));
        assertSame("nothing asked", last, shadowOf(activity).getLastRequestedPermission());
    }

    /** Calls the push module as Platform does, with a callback that records each answer. */
    private static List<String> exec(AppActivity activity, String method) throws Exception {
        // Each answer is recorded as requestCode/resultCode, e.g. "134/1"; the list stays live, so
        // answers arriving after settle still show up in it.
        List<String> answers = new ArrayList<>();
        DALVADEXHelper.getInstance().exec(activity, "{\"pluginType\":\"push\",\"methodName\":\"" + method + "\"}",
                (requestCode, resultCode, data) -> answers.add(requestCode + "/" + resultCode));
        GameHost.settle();
        return answers;
    }

    @Test
    public void revokePushPermissionOpensTheSettingsAndAnswersBackInTheGame() throws Exception {
        AppActivity activity = start(true);
        Platform.revokePushPermission();
        GameHost.settle();
        // Revoking opens the system's per-app notification settings for this package, started for
        // a result with its own request code.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(activity.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(1696674720, settings.requestCode);

        // With notifications still on, the revoke stays unanswered until the game comes back to
        // the foreground.
        List<String> answers = exec(activity, "revokePermission");
        assertTrue(answers.isEmpty());
        notifications(activity, false);
        // After notifications are switched off in settings, the resume produces the single answer
        // 134/1.
        game.pause().resume();
        GameHost.settle();
        assertEquals("[134/1]", answers.toString());
        // A second pause and resume must leave the list unchanged: a revoke is answered only once.
        game.pause().resume();
        GameHost.settle();
        assertEquals("a resumed game answers a revoke once", "[134/1]", answers.toString());
    }

    @Test
    public void permissionAnswersAreGivenOnceAndARevokeWithNotificationsOffAnswersAtOnce() throws Exception {
        AppActivity activity = start(false);
        List<String> answers = exec(activity, "activePermission");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The denial arrives by two paths, the permission window's result and
        // onRequestPermissionsResult, yet only one answer, 132/1, may be recorded.
        answer(activity, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[132/1]", answers.toString());

        // With notifications already off, a revoke answers 134/0 at once and opens no settings
        // page.
        assertEquals("[134/0]", exec(activity, "revokePermission").toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void belowAndroid13AnActivateWithNotificationsOffFailsAtOnce() throws Exception {
        AppActivity activity = start(false);
        // Android 13 is API level 33, the first that asks for POST_NOTIFICATIONS at run time; 32
        // puts the device just below it, and the finally block sets the field back to 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            // Below that level nothing is asked: activate answers 132/1 at once and no permission
            // request is recorded.
            assertEquals("[132/1]", exec(activity, "activePermission").toString());
            assertNull(shadowOf(activity).getLastRequestedPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void anOpenedNotificationStartsTheGameAndAPopupWithoutDataStartsNothing() throws Exception {
        // A notification opened with a title, summary and ext payload: the popup finishes itself
        // and starts the splash activity.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra("title", "Event").putExtra("summary", "Starts now").putExtra("ext", "{\"id\":\"7\"}");
        PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, opened).setup().get();
        assertTrue(popup.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseSpashActivity.class.getName(), started.getComponent().getClassName());

        // The same popup with no extras finishes without starting anything; the earlier
        // getNextStartedActivity call consumed the splash intent, so this null reflects only the
        // second popup.
        popup = Robolectric.buildActivity(PopupPushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)).setup().get();
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
