/*
 * Gives each push channel a default for every IDHPush operation, so a channel overrides only what
 * its service supports. init keeps its callback for later use through getDALVADEXCallback and
 * answers success at once. Set operations answer failure on the callback passed to that call, not
 * the stored one. Start, close and delete operations only write a debug line with the concrete
 * class name.
 */
package com.dh.push;

import android.app.Activity;
import android.content.Context;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.push.IDHPush;

import java.util.ArrayList;

/**
 * Base of the push channels (com.dh.push.channel.<name>.DHPush2<name>). A channel overrides what
 * it supports; the rest answers failure or only logs.
 */
public abstract class DHPush2Base implements IDHPush {
    /**
     * Null until init runs; each later init replaces it.
     */
    private IDHSDKCallback callback;

    public IDHSDKCallback getDALVADEXCallback() {
        return callback;
    }

    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // Stored before the answer is sent, so code run from inside that answer already sees it
        // through getDALVADEXCallback.
        this.callback = callback;
        if (callback != null) {
            callback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 0, "operation ok");
        }
    }

    @Override
    public void startPush(Context context) {
        Log.d(getClass().getSimpleName() + " startPush");
    }

    @Override
    public void closePush(Context context) {
        Log.d(getClass().getSimpleName() + " closePush");
    }

    @Override
    public void setAlias(Context context, String alias, IDHSDKCallback callback) {
        unsupported(callback);
    }

    @Override
    public void delAlias(Context context, String alias) {
        Log.d(getClass().getSimpleName() + " delAlias not supported");
    }

    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback callback) {
        unsupported(callback);
    }

    @Override
    public void delTags(Context context, ArrayList<String> tags) {
        Log.d(getClass().getSimpleName() + " delTags not supported");
    }

    @Override
    public void setAccount(Context context, String account, IDHSDKCallback callback) {
        unsupported(callback);
    }

    @Override
    public void delAccount(Context context, String account) {
        Log.d(getClass().getSimpleName() + " delAccount not supported");
    }

    /**
     * Reports result code 1 under request code 0. With a null callback an unsupported set call
     * does nothing at all.
     */
    private void unsupported(IDHSDKCallback callback) {
        if (callback != null) {
            callback.onDALVADEXResult(0, 1, "operation not supported");
        }
    }
}
