package com.game.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.dh.platform.widget.splash.BaseSpashActivity;
import com.dh.platform.widget.splash.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the launcher (the privacy consent, agreed), the account server stand-in
 * in-process, the game's activity under Robolectric, then initSDK as the game's script does at
 * start, and a login through the login window as a guest; prints every script call that reached
 * the game. Run it with the README's start command (it is not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(BaseSpashActivity.class).setup().get();
        LoginHost.click(LoginHost.find(LoginHost.dialog(launcher, NoticeDialog.class).getView(), "dh_dialog_btn_2"));
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("[game] consent given, the launcher starts " + game.getComponent().getClassName());
        LoginHost.start();
        System.out.println("[game] startup data " + Platform.getStartupData());
        System.out.println("[game] device info " + Platform.getDeviceInfo());
        System.out.println("[game] logged in as account " + LoginHost.guestLogin());
        System.out.println("[game] the script received: " + CocosJavascriptJavaBridge.scripts());
    }
}
