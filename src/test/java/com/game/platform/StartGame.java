package com.game.platform;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the account server stand-in in-process, the launcher activity under
 * Robolectric, then initSDK as the game's script does at start, and a login through the login
 * window as a guest; prints every script call that reached the game. Run it with the README's
 * start command (it is not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        LoginHost.start();
        System.out.println("[game] startup data " + Platform.getStartupData());
        System.out.println("[game] device info " + Platform.getDeviceInfo());
        System.out.println("[game] logged in as account " + LoginHost.guestLogin());
        System.out.println("[game] the script received: " + CocosJavascriptJavaBridge.scripts());
    }
}
