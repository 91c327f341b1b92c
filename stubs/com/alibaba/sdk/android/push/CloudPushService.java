/*
 * Stand-in for the Aliyun push SDK's push service (a push service, not rebuilt): registers this
 * device once the SDK is started with an app key, and keeps its tags, account and badge number
 * in memory.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private String account;
    private int badgeNum;
    private final Set<String> tags = new LinkedHashSet<>();

    /**
     * This stub registers at once and makes the device id itself, as a random UUID with its dashes
     * removed, and it calls the callback before returning; the real SDK registers the device with
     * the Aliyun push server and answers later.
     */
    public void register(Context context, CommonCallback callback) {
        if (TextUtils.isEmpty(PushServiceFactory.appKey())) {
            callback.onFailed("10001", "push sdk not initialized with an app key");
            return;
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setBadgeNum(Context context, int num) {
        badgeNum = num;
    }

    public int getBadgeNum() {
        return badgeNum;
    }

    public void bindTag(int target, String[] newTags, String alias, CommonCallback callback) {
        if (!registered(callback)) {
            return;
        }
        tags.addAll(Arrays.asList(newTags));
        callback.onSuccess("bind tags " + Arrays.toString(newTags));
    }

    public void unbindTag(int target, String[] oldTags, String alias, CommonCallback callback) {
        if (!registered(callback)) {
            return;
        }
        tags.removeAll(Arrays.asList(oldTags));
        callback.onSuccess("unbind tags " + Arrays.toString(oldTags));
    }

    /** The tags of this device. */
    public Set<String> tags() {
        return tags;
    }

    public void bindAccount(String newAccount, CommonCallback callback) {
        if (!registered(callback)) {
            return;
        }
        account = newAccount;
        callback.onSuccess("bind account " + newAccount);
    }

    public void unbindAccount(CommonCallback callback) {
        if (!registered(callback)) {
            return;
        }
        account = null;
        callback.onSuccess("unbind account");
    }

    public String account() {
        return account;
    }

    private boolean registered(CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("10002", "device not registered");
            return false;
        }
        return true;
    }
}
