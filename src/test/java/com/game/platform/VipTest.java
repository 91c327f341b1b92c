/*
 * Exercises the VIP centre under Robolectric. The first test sends showVip and hideVip through the
 * helper's exec call and reads the centre's views after seeding the signed-in account's VIP
 * numbers. The second test builds the level page straight from a hand-written config, without a
 * server or the centre activity. The first test sets two cache values and resets them afterwards.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvadex.widget.vip.VipCenterActivity;
import com.dalvadex.widget.vip.VipDisplay;
import com.dalvadex.widget.vip.VipHomeFragment;
import com.dh.DALVADEXHelper;
import com.dh.framework.manager.CacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * A null role is sent as an empty jsonstring rather than "null". The exec callback is ignored,
     * so results are read only from the views.
     */
    private static void vip(AppActivity game, String event, JSONObject role) throws Exception {
        JSONObject call = new JSONObject().put("plugin_type", "tools").put("unionsdk_type", "platform")
                .put("event_type", event).put("jsonstring", role == null ? "" : role.toString());
        DALVADEXHelper.getInstance().exec(game, call.toString(), (a, b, c) -> { });
    }

    private static String text(View root, String id) {
        return ((TextView) LoginHost.find(root, id)).getText().toString();
    }

    @Test
    public void showVipOpensTheCentreWithTheLevelAndPointsAndHideVipClosesIt() throws Exception {
        AppActivity game = LoginHost.start();
        String account = LoginHost.guestLogin();
        // Experience 150 falls in the 100–499 band, which is why V2, "150/499" and a progress of
        // 12 are expected: (150−100)·100/(499−100) is 12.5, cut to 12.
        LoginHost.server.setVip(account, 150, 320, 20);
        // Both cache values are set before showVip, so the centre is opened with the channel and
        // SVIP switch in place.
        CacheManager.put("dh_channelId", "1058");
        CacheManager.put("dh_openSvip", "true");
        try {
            vip(game, "showVip", new JSONObject().put("roleId", "r1").put("areaId", "s1").put("roleName", "Hero"));
            ActivityController<VipCenterActivity> window = LoginHost.started(VipCenterActivity.class);
            VipCenterActivity centre = window.get();
            View page = null;
            // The home content view may not exist straight after the activity starts. The loop
            // settles and rereads the decor view up to 50 times until it does.
            for (int i = 0; i < 50 && (page == null || LoginHost.find(page, "dalvadex_vip_home_content") == null); i++) {
                GameHost.settle();
                page = centre.getWindow().getDecorView();
            }
            assertTrue(text(page, "dalvadex_vip_home_content").contains("SVIP等级：V2"));
            assertEquals(12, ((ProgressBar) LoginHost.find(page, "dalvadex_vip_home_progress")).getProgress());
            assertEquals("150/499", text(page, "dalvadex_vip_home_proportion"));
            assertTrue(text(page, "dalvadex_vip_redeem_content").startsWith("当前积分：320\n您有 20 积分将于明日过期"));
            assertEquals(View.VISIBLE, LoginHost.find(page, "dalvadex_vip_redeem_store").getVisibility());

            // Recreating the activity must not add a second page fragment on top of the one
            // restored with it.
            centre = window.recreate().get();
            GameHost.settle();
            assertEquals("one page after the centre is recreated", 1, centre.getFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof VipDisplay.Page).count());

            vip(game, "hideVip", null);
            assertTrue(centre.isFinishing());
        } finally {
            CacheManager.put("dh_channelId", "1");
            CacheManager.put("dh_openSvip", null);
        }
    }

    /** The level page of the config, as the centre shows it. */
    private static View home(AppActivity game, long experience) throws Exception {
        // Three bands: 1 spans 0–99, 2 spans 100–499, 3 spans 500–999. The user's level is fixed
        // at 1, so only the experience changes what is shown.
        JSONArray bands = new JSONArray()
                .put(new JSONObject().put("label", 1).put("min", 0).put("max", 99))
                .put(new JSONObject().put("label", 2).put("min", 100).put("max", 499))
                .put(new JSONObject().put("label", 3).put("min", 500).put("max", 999));
        JSONObject config = new JSONObject().put("experience", bands)
                .put("user", new JSONObject().put("svipLevel", 1).put("experience", experience));
        // A bare parent fragment lets the page be built and inflated without a VipCenterActivity.
        Fragment parent = new Fragment();
        VipHomeFragment page = (VipHomeFragment) new VipHomeFragment().setParent(parent, config);
        return page.onCreateView(LayoutInflater.from(game), null, null);
    }

    @Test
    public void theLevelPageShowsTheProgressInTheBandOrTheTopLevel() throws Exception {
        AppActivity game = GameHost.launch();
        // Experience 50 in the 0–99 band gives 50 as progress. The summary names 100−50 = 50
        // points still needed for V2.
        View first = home(game, 50);
        assertEquals(50, ((ProgressBar) LoginHost.find(first, "dalvadex_vip_home_progress")).getProgress());
        assertEquals("还需要50点成长值升级V2", text(first, "dalvadex_vip_home_summary"));
        // Experience 700 falls in the last band, so a full bar, the top-level text and a hidden
        // proportion are expected.
        View top = home(game, 700);
        assertEquals(100, ((ProgressBar) LoginHost.find(top, "dalvadex_vip_home_progress")).getProgress());
        assertEquals("当前已达最高等级", text(top, "dalvadex_vip_home_summary"));
        assertEquals(View.GONE, LoginHost.find(top, "dalvadex_vip_home_proportion").getVisibility());
    }
}
