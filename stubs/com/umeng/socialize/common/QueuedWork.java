/* Stand-in for the Umeng share SDK's work queue switch (a share service, not rebuilt). */
package com.umeng.socialize.common;

public class QueuedWork {
    public static boolean isUseThreadPool = true;
}
