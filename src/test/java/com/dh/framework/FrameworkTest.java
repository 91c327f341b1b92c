/*
 * Exercises framework utilities under Robolectric without a device: the cache's empty-string
 * default, JSON parsing that returns null on bad text, reflective singleton lookup for an absent
 * class, URL lookup from the bundled asset and then from a stored override, HTTP callbacks
 * delivered on the main looper, and support-fragment add, replace and back-stack behaviour.
 */
package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.server.DHUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void cacheGivesEmptyTextForMissingKey() {
        // A missing key reads as an empty string, not null, and a put value can be read back at
        // once.
        assertEquals("", CacheManager.getString("no_such_key"));
        CacheManager.put("k", "v");
        assertEquals("v", CacheManager.getString("k"));
    }

    @Test
    public void fromJsonGivesNullOnBadInput() {
        // Bad input yields null rather than an exception, which is what DHUrl.queryUrl's null
        // check relies on.
        assertNull(DHJsonUtils.fromJson("not json"));
        assertEquals(1, DHJsonUtils.fromJson("{\"a\":1}").optInt("a"));
    }

    @Test
    public void hookGivesNullForAbsentClass() {
        // An absent class name gives null instead of throwing.
        assertNull(DHHookUtils.getClassSingleton("com.dh.platform.channel.nothing.DHPlatform2nothing"));
    }

    @Test
    public void urlComesFromAssetThenFromStoredOverride() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any override exists, the value comes from the bundled asset.
        assertEquals("http://127.0.0.1:18380", DHUrl.queryUrl(context, "login", null));
        // commit writes synchronously, so the next lookup already uses the stored JSON instead of
        // the asset.
        DHSPUtils.getInstance(context).getSharedPreferences("dalvadex_config").edit()
                .putString("dalvadex_config_json", "{\"login\":\"http://127.0.0.1:1\"}").commit();
        assertEquals("http://127.0.0.1:1", DHUrl.queryUrl(context, "login", null));
        // A key missing from the table comes back as "", because a null default becomes an empty
        // string.
        assertEquals("", DHUrl.queryUrl(context, "passport", null));
    }

    @Test
    public void httpResultsArriveOnMainThread() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/bad", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Context context = RuntimeEnvironment.getApplication();
            // An array is used because the anonymous callbacks can only capture effectively final
            // variables; each slot also records whether its callback ran on the main looper.
            final String[] got = new String[2];
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
            params.put("a", "1");
            DHHttpUtils.post(context, base + "/ok", params, new DHHttpCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    got[0] = s + (Looper.myLooper() == Looper.getMainLooper());
                }
            });
            DHHttpUtils.get(context, base + "/bad", null, new DHHttpCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String msg) {
                    got[1] = errorNo + "" + (Looper.myLooper() == Looper.getMainLooper());
                }
            });
            // Robolectric runs posted main-looper work only when the looper is idled, so the loop
            // alternates idling with short sleeps while the requests run, up to 250 × 20 ms, about
            // 5 s.
            for (int i = 0; i < 250 && (got[0] == null || got[1] == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // "hellotrue" means the body arrived intact on the main thread; "500true" means the
            // status code became errorNo, also on the main thread.
            assertEquals("hellotrue", got[0]);
            assertEquals("500true", got[1]);
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void supportFragmentsAddAndReplace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        // Fragment commits are asynchronous, so the looper is idled before each check.
        manager.beginTransaction().add(android.R.id.content, first, "first").commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the platform fragment manager to find the fragment added through the
        // support manager.
        assertSame(first, activity.getFragmentManager().findFragmentByTag("first"));
        // addToBackStack records the replace so popBackStack can undo it, taking the back-stack
        // count from 1 back to 0.
        manager.beginTransaction().replace(android.R.id.content, second, "second").addToBackStack("second").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.getBackStackEntryCount());
        assertTrue(second.isAdded());
        manager.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getBackStackEntryCount());
    }
}
