package com.dh.framework.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking work (uploads, file reads) off the main thread.
 */
public final class ExecutorManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ExecutorManager() {
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
