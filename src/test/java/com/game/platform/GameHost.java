package com.game.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.framework.DHFramework;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.List;

/** Starts the launcher activity as the game does, and reads what reaches the game's script. */
final class GameHost {
    private GameHost() {
    }

    /** The launcher started in this test's application, which the SDK's framework then holds as a new process's would. */
    static AppActivity launch() throws Exception {
        Field context = DHFramework.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(DHFramework.getInstance(), RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs the main looper until a script calling func arrives after the first `from` scripts. */
    static String awaitScript(int from, String func) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> scripts = CocosJavascriptJavaBridge.scripts();
            for (String script : scripts.subList(Math.min(from, scripts.size()), scripts.size())) {
                if (script.startsWith("callByNative('" + func + "'")) {
                    return script;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first web view in the view tree, or null. */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
