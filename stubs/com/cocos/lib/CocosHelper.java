/*
 * Stand-in for the Cocos engine's CocosHelper: the "game thread" is one background thread.
 */
package com.cocos.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CocosHelper {
    private static final ExecutorService GAME_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cocos-game-thread");
        thread.setDaemon(true);
        return thread;
    });

    private CocosHelper() {
    }

    public static void runOnGameThread(Runnable runnable) {
        GAME_THREAD.execute(runnable);
    }
}
