/*
 * Resolves a push channel on first use and forwards each push operation to it, and it also routes
 * JSON requests to plugins or to notification-permission actions. The channel comes from
 * PushHelper.getChannel, keyed by the "dh_pushName" metadata value. Every operation first passes
 * ensurePushLoaded. When no channel resolves, calls that take a callback report (0, 1, "operation
 * fail") and the others return quietly. execExtended parses JSON and, on the UI thread, either
 * dispatches to the "DHPush2" plugin or runs a DHPushKit permission action. onResume and
 * onRequestPermissionsResult complete callbacks that DHPushKit left in pendingCallbacks slots 2
 * and 0.
 */
package com.dh.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.plugin.base.push.DHBasePush;
import com.dh.plugin.base.push.IDHPush;
import com.dh.push.util.PushHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DHPush 推送管理类
 */
public class DHPush extends DHBasePush {

    /**
     * Eagerly created singleton, reached through getInstance.
     */
    private static final DHPush instance = new DHPush();

    /**
     * Stays null until ensurePushLoaded resolves a channel. While no channel resolves, every later
     * call repeats the metadata lookup.
     */
    private volatile IDHPush pushImpl;

    private DHPush() {

    }

    @Override
    public String sdkVersion() {
        // The volatile field is read once so that the null check and the call use the same
        // reference. Before a channel loads, the string "1.0f" is returned.
        IDHPush push = pushImpl;
        if (push == null) return "1.0f";
        return push.sdkVersion();
    }

    @Override
    public float pluginVersion() {
        return 1.0f;
    }

    public static DHPush getInstance() {
        return instance;
    }

    /**
     * Returns true once pushImpl is set. Otherwise it reports failure through the callback, if one
     * is given, and returns false so the caller stops.
     */
    private boolean ensurePushLoaded(Context context, IDHSDKCallback callback) {
        if (pushImpl == null) {
            pushImpl = PushHelper.getChannel(DHMetaDataUtils.getString(context, "dh_pushName"));
        }
        if (pushImpl == null) {
            if (callback != null) {
                // Request code 0 with result 1, so callers can tell a missing channel apart from a
                // channel-level failure.
                callback.onDALVADEXResult(0, 1, "operation fail");
            }
            return false;
        }
        return true;
    }

    /**
     * 初始化推送sdk
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        if (!ensurePushLoaded(activity, callback)) return;
        pushImpl.init(activity, callback);
    }

    /**
     * 开启推送服务
     */
    @Override
    public void startPush(Context context) {
        if (!ensurePushLoaded(context, null)) return;
        pushImpl.startPush(context);
    }

    /**
     * 关闭推送服务
     */
    @Override
    public void closePush(Context context) {
        if (!ensurePushLoaded(context, null)) return;
        pushImpl.closePush(context);
    }

    /**
     * 绑定别名
     *
     * @param alias 别名
     */
    @Override
    public void setAlias(Context context, String alias, IDHSDKCallback callback) {
        if (!ensurePushLoaded(context, callback)) return;
        pushImpl.setAlias(context, alias, callback);
    }

    /**
     * 解绑别名
     *
     * @param alias 别名
     */
    @Override
    public void delAlias(Context context, String alias) {
        if (!ensurePushLoaded(context, null)) return;
        pushImpl.delAlias(context, alias);
    }

    /**
     * 添加标签
     *
     * @param tags 标签
     */
    @Override
    public void setTags(Context context, ArrayList<String> tags, IDHSDKCallback callback) {
        if (!ensurePushLoaded(context, callback)) return;
        pushImpl.setTags(context, tags, callback);
    }

    /**
     * 删除标签
     *
     * @param tags 标签
     */
    @Override
    public void delTags(Context context, ArrayList<String> tags) {
        if (!ensurePushLoaded(context, null)) return;
        pushImpl.delTags(context, tags);
    }

    /**
     * 绑定账号
     *
     * @param account 账号
     */
    @Override
    public void setAccount(Context context, String account, IDHSDKCallback callback) {
        if (!ensurePushLoaded(context, callback)) return;
        pushImpl.setAccount(context, account, callback);
    }

    /**
     * 解绑账号
     *
     * @param account 账号
     */
    @Override
    public void delAccount(Context context, String account) {
        if (!ensurePushLoaded(context, null)) return;
        pushImpl.delAccount(context, account);
    }

    @Override
    public void exec(Activity activity, String paramJson, IDHUnionSDKCallback callback) {
        // Hands the raw JSON to the "DHPush2" plugin with flag false and the union callback in the
        // last position. execExtended uses true and the SDK callback instead.
        PluginsManager.dispatchDetailPlugin(activity, "DHPush2", paramJson, false, null, callback);
    }

    @Override
    public void execExtended(final Activity activity, final String paramJson, final IDHSDKCallback callback) {
        try {
            // Parsing runs on the caller's thread. Malformed JSON or a null activity throws there,
            // and the outer catch only logs it, so the callback never fires.
            final JSONObject data = new JSONObject(paramJson);
            Log.d("push call exec:" + paramJson);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A present, non-empty plugin_type sends the request to the "DHPush2"
                        // plugin. Only when it is absent or empty is event_type examined.
                        if (data.has("plugin_type") && !TextUtils.isEmpty(data.getString("plugin_type"))) {
                            Log.d("call DHPush2 next plugin");
                            PluginsManager.dispatchDetailPlugin(activity, "DHPush2", paramJson, true, callback, null);
                        } else {
                            Log.d("call DHPushKit");
                            // optString yields "" when the key is absent. Any value other than the
                            // three cases matches nothing, so no callback is answered.
                            String event_type = data.optString("event_type");
                            switch (event_type) {
                                case "activePermission": {
                                    DHPushKit.activatePermission(activity, callback);
                                    break;
                                }
                                case "queryPermission": {
                                    DHPushKit.queryPermission(activity, callback);
                                    break;
                                }
                                case "revokePermission": {
                                    DHPushKit.revokePermission(activity, callback);
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(t.getMessage());
        }
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("回到游戏DHPush");
        // Slot 2 holds the callback that revokePermission parked before opening the settings
        // screen. getAndSet clears it, so only the first resume after that reports. The state is
        // re-read here: code 134, result 0 if notifications are enabled, else 1.
        IDHSDKCallback pending = DHPushKit.pendingCallbacks.getAndSet(2, null);
        if (pending != null) {
            Log.d("取消通知回调不为空");
            boolean enable = DHPushKit.isNotificationEnabled(activity);
            pending.onDALVADEXResult(134, enable ? 0 : 1, enable ? "撤销成功" : "撤销失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d("receive onRequestPermissionsResult DHPush");
        // Only the request code used by DHPushKit.requestNotificationPermission is handled. Other
        // results fall through untouched.
        if (requestCode == DHPushKit.REQUEST_CODE_POST_NOTIFICATION) {
            // Slot 0 is the permission-request slot. Clearing it means a repeated result is
            // ignored.
            IDHSDKCallback pending = DHPushKit.pendingCallbacks.getAndSet(0, null);
            if (pending != null) {
                // The outcome comes from re-querying the system, not from grantResults. When
                // notifications are enabled, the default channel is created before 132/0 is
                // reported.
                boolean enable = DHPushKit.isNotificationEnabled(activity);
                if (enable) {
                    DHPushKit.createNotificationChannel(activity);
                }
                pending.onDALVADEXResult(132, enable ? 0 : 1, enable ? "申请成功" : "申请失败");
            }
        }
    }
}
