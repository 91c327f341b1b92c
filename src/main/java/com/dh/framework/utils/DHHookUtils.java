package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

public final class DHHookUtils {
    private DHHookUtils() {
    }

    /** The getInstance() of the named class, or null when the class or its getInstance is absent. */
    public static Object getClassSingleton(String className) {
        try {
            return Class.forName(className).getMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.d("no plug-in " + className);
            return null;
        } catch (Exception e) {
            Log.e("plug-in " + className + " failed: " + e);
            return null;
        }
    }
}
