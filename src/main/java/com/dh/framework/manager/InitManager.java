/*
 * Static registry of init observers. Null and duplicate observers are never added, and init calls
 * each one with the context in the order added.
 */
package com.dh.framework.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the observers that run, in registration order, when the SDK initialises.
 */
public final class InitManager {
    private static final List<CacheManager.Observer> OBSERVERS = new ArrayList<>();

    private InitManager() {
    }

    public static synchronized void registerObserver(CacheManager.Observer observer) {
        if (observer != null && !OBSERVERS.contains(observer)) {
            OBSERVERS.add(observer);
        }
    }

    public static synchronized void init(Context context) {
        // Iterating a copy lets an observer register another one during init; the new observer
        // runs on the next init.
        for (CacheManager.Observer observer : new ArrayList<>(OBSERVERS)) {
            observer.init(context);
        }
    }
}
