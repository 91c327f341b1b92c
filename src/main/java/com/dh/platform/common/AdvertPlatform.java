package com.dh.platform.common;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.IDHPlatformUnion;

import java.util.Timer;
import java.util.TimerTask;

/**
 * An attribution platform: hears the SDK's results through its own callback (mCallback), and may
 * wait for the device id service (ShuMeng) before it starts its children: the check task, run by
 * the subclass, ends the wait once "dev_oaid" is cached and starts them again.
 */
public abstract class AdvertPlatform extends IDHPlatformUnion {
    protected IDHSDKCallback mCallback;
    protected final Timer checkShuMengTimer = new Timer("shumeng-check", true);
    protected volatile boolean checkShuMengFinish;
    protected final TimerTask checkShuMengTask = new TimerTask() {
        @Override
        public void run() {
            if (!CacheManager.getString("dev_oaid").isEmpty()) {
                checkShuMengFinish = true;
                cancel();
                initChildPlatformAfterShuMeng();
            }
        }
    };

    protected AdvertPlatform(boolean flag) {
    }

    @Override
    public IDHSDKCallback getDALVADEXCallback() {
        return mCallback;
    }

    protected abstract void initChildPlatformAfterShuMeng();
}
