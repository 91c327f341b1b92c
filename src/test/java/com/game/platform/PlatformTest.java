/*
 * Checks the Platform calls outside login and pay, each test launching the game activity through
 * GameHost first: analytics start-up, the startup, device and login-parameter data, the
 * initCallback answer, event tracking into TDAnalytics, submitted role info, exiting, the IP
 * address and the clipboard. Calls that answer later are followed by GameHost.settle or
 * awaitScript before asserting.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.thinkingdata.analytics.TDAnalytics;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.framework.manager.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Test
    public void launchStartsAnalyticsAndReportsTheFirstFunnelStep() throws Exception {
        GameHost.launch();
        GameHost.settle();
        // Launching alone gives analytics a distinct id and sends the init-start step both as a
        // game_progress event and as a DHLogger line.
        assertFalse(TDAnalytics.getDistinctId().isEmpty());
        assertTrue(TDAnalytics.events().stream().anyMatch(e -> e.startsWith("game_progress") && e.contains("910000::GAME_CLIENT_INIT_START")));
        assertTrue(ShadowLog.getLogsForTag("DHLogger").stream().anyMatch(l -> l.msg.startsWith("910000::GAME_CLIENT_INIT_START|401|")));
    }

    @Test
    public void startupDataNamesChannelAndPlatform() throws Exception {
        GameHost.launch();
        JSONObject data = new JSONObject(Platform.getStartupData());
        assertEquals("dianhun", data.getString("channel"));
        assertEquals("android", data.getString("platformName"));
    }

    @Test
    public void initSdkAnswersTheScriptOnceWithTheConfig() throws Exception {
        GameHost.launch();
        int from = CocosJavascriptJavaBridge.scripts().size();
        Platform.initSDK();
        String script = GameHost.awaitScript(from, "initCallback");
        // The answer carries the channel ids 1, 10 and 20 also seen in getLoginParam, the
        // analytics distinct id and a last value; after settling, exactly one initCallback has
        // been written since the call.
        assertEquals("callByNative('initCallback', 'success|1|10|20|" + TDAnalytics.getDistinctId() + "|1001')", script);
        GameHost.settle();
        assertEquals(1, CocosJavascriptJavaBridge.scripts().subList(from, CocosJavascriptJavaBridge.scripts().size())
                .stream().filter(s -> s.contains("'initCallback'")).count());
    }

    @Test
    public void deviceInfoWorksBeforeAndAfterInit() throws Exception {
        AppActivity activity = GameHost.launch();
        // pkg_name is already present before initSDK; the channel, OS name and 32-character device
        // uuid are checked only after it.
        JSONObject before = new JSONObject(Platform.getDeviceInfo());
        assertEquals(activity.getPackageName(), before.getString("pkg_name"));
        Platform.initSDK();
        GameHost.settle();
        JSONObject after = new JSONObject(Platform.getDeviceInfo());
        assertEquals("1", after.getString("from_ch"));
        assertEquals("android", after.getString("dev_os_name"));
        assertEquals(32, after.getString("dev_uuid").length());
    }

    @Test
    public void loginParamIsBase64OfTheChannelIds() throws Exception {
        GameHost.launch();
        Platform.initSDK();
        GameHost.settle();
        // The parameter is Base64 of JSON whose ts is the argument as passed, next to the channel
        // ids fch, adch and adsub.
        JSONObject param = new JSONObject(new String(Base64.decode(Platform.getLoginParam("123"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("123", param.getString("ts"));
        assertEquals("1", param.getString("fch"));
        assertEquals("10", param.getString("adch"));
        assertEquals("20", param.getString("adsub"));
    }

    @Test
    public void trackingReachesAnalyticsAndDropsValuesThatAreNotJson() throws Exception {
        GameHost.launch();
        int from = TDAnalytics.events().size();
        Platform.TETrack("level_done", "{\"level\":3}");
        Platform.TETrack("broken", "not json");
        Platform.TETrackUserSet("vip", "2");
        Platform.TETrackUserSetOnce("first_server", "s1");
        Platform.TETrackUserSetOnce("first_server", "s2");
        GameHost.settle();
        // Only the valid JSON event reaches analytics; the one whose value is not JSON is dropped,
        // and a second set-once on a key keeps the first value, s1.
        assertEquals("[level_done {\"level\":3}]", TDAnalytics.events().subList(from, TDAnalytics.events().size()).toString());
        assertEquals("2", TDAnalytics.userProperties().get("vip"));
        assertEquals("s1", TDAnalytics.userProperties().get("first_server"));
    }

    @Test
    public void submitUserInfoTracksEachKnownActionAndKeepsTheRole() throws Exception {
        GameHost.launch();
        int from = TDAnalytics.events().size();
        Platform.doSubmitUserInfo("loginSuccess", "r7", "Hero", "3", "S3", "10", "0", "", "", "1", "", "5");
        Platform.doSubmitUserInfo("createRole", "r7", "Hero", "3", "S3", "1", "0", "", "", "0", "", "0");
        Platform.doSubmitUserInfo("levelUp", "r7", "Hero", "3", "S3", "11", "0", "", "", "1", "", "5");
        Platform.doSubmitUserInfo("somethingElse", "r8", "Other", "3", "S3", "1", "0", "", "", "0", "", "0");
        GameHost.settle();
        String events = TDAnalytics.events().subList(from, TDAnalytics.events().size()).toString();
        // loginSuccess gives role_login and login, createRole gives create_role, while levelUp and
        // the unknown action add no event; the analytics account is r7 from the first call.
        assertEquals("[role_login {}, login {}, create_role {}]", events);
        assertEquals("r7", TDAnalytics.account());
        // The cached role is the last known-action call, levelUp at level 11; the r8 call under an
        // unknown action does not replace it.
        JSONObject role = new JSONObject(CacheManager.getString("gameUserInfo"));
        assertEquals("r7", role.getString("roleId"));
        assertEquals("11", role.getString("roleLevel"));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitGameAnswersTheScriptThenEndsTheProcess() throws Exception {
        AppActivity activity = GameHost.launch();
        int from = CocosJavascriptJavaBridge.scripts().size();
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // A SecurityManager that allows everything except exit, which it records and refuses with
        // a SecurityException, so the JVM keeps running while the exit status is captured.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit intercepted");
            }
        });
        try {
            Platform.exitGame();
            assertNotNull(GameHost.awaitScript(from, "exitGameBack"));
        } finally {
            // The previous manager is restored in finally, before the status and activity checks,
            // so later tests run without the interceptor.
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ipAddressIsAnIpv4Address() throws Exception {
        GameHost.launch();
        // Only the dotted four-number shape is checked, not the range of each part.
        assertTrue(Platform.getIpAddress().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void clipboardTextRoundTrips() throws Exception {
        GameHost.launch();
        // The clipboard starts empty, and the text set is read back after settling.
        assertEquals("", Platform.getClipText());
        Platform.setClipText("invite code 42");
        GameHost.settle();
        assertEquals("invite code 42", Platform.getClipText());
    }
}
