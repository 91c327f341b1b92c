/*
 * Static notification-permission helpers: check whether notifications are enabled, request
 * POST_NOTIFICATIONS on API 33+, open the notification settings screen, and create a default
 * channel. Callbacks whose outcome may arrive later are parked in pendingCallbacks: slot 0 for a
 * request, 1 for a query, 2 for a revoke. Each is removed with getAndSet(slot, null), so a
 * callback is answered at most once by whichever path takes it first.
 * DHPush.onRequestPermissionsResult finishes slot 0 and DHPush.onResume finishes slot 2. Result
 * codes are 132 for a request, 133 for a query and 134 for a revoke, each with 0 for success and 1
 * for failure.
 */
package com.dh.push;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class DHPushKit {

    /**
     * Passed to requestPermissions and matched in DHPush.onRequestPermissionsResult.
     */
    static final int REQUEST_CODE_POST_NOTIFICATION = 1696674719;
    /**
     * Request code for every settings launch in openNotificationSettings.
     */
    static final int REQUEST_CODE_APP_SETTINGS = 1696674720;

    // 0: 申请权限, 1: 查询权限, 2: 撤销权限
    static final AtomicReferenceArray<IDHSDKCallback> pendingCallbacks = new AtomicReferenceArray<>(3);

    private DHPushKit() {
    }

    /**
     * Set only after the channel is found or created, so a failed or pre-API-26 attempt is tried
     * again on the next call. This is a plain static, not volatile.
     */
    static boolean channelCreated = false;

    /**
     * Does nothing below API 26 and leaves channelCreated false.
     */
    static void createNotificationChannel(Activity activity) {
        if (channelCreated) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String id = "1";
                String name = "系统默认通道";
                NotificationManager notificationManager =
                        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // An existing channel with id "1" is reused as it is. Only a missing one is
                // created with high importance.
                NotificationChannel channel = notificationManager.getNotificationChannel(id);
                if (channel == null) {
                    channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                channelCreated = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Log.e("createNotificationChannel exception:" + throwable.toString());
            }
        }
    }

    /**
     * Returns true when notifications are already enabled or the permission is already granted.
     * Returns false when a request dialog was launched, with the result arriving in
     * onRequestPermissionsResult, or below API 33 with notifications off.
     */
    public static boolean requestNotificationPermission(Activity activity) {
        if (isNotificationEnabled(activity)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String perm = "android.permission.POST_NOTIFICATIONS";
            // On API 33+ with the permission already granted, the else branch returns true even
            // though the enabled check above was false.
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{perm}, REQUEST_CODE_POST_NOTIFICATION);
            } else {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 申请通知权限
     */
    public static boolean activatePermission(Activity activity, IDHSDKCallback callback) {
        try {
            // The callback is stored before asking, so that a result arriving through
            // onRequestPermissionsResult can find it. A new call replaces any callback still
            // waiting in slot 0.
            pendingCallbacks.set(0, callback);
            if (requestNotificationPermission(activity)) {
                // getAndSet takes the callback out, so this immediate reply cannot repeat through
                // the permission-result path.
                IDHSDKCallback pending = pendingCallbacks.getAndSet(0, null);
                if (pending != null) {
                    pending.onDALVADEXResult(132, 0, "无需申请");
                }
                return true;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // No runtime permission to ask for below API 33: the request fails at once.
                IDHSDKCallback pending = pendingCallbacks.getAndSet(0, null);
                if (pending != null) {
                    pending.onDALVADEXResult(132, 1, "申请失败");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            IDHSDKCallback pending = pendingCallbacks.getAndSet(0, null);
            if (pending != null) {
                pending.onDALVADEXResult(132, 1, "申请异常");
            }
        }
        // On false from API 33 on, the callback stays in slot 0 until
        // DHPush.onRequestPermissionsResult takes it.
        return false;
    }

    /**
     * Returns true if notification is enabled.
     */
    public static boolean isNotificationEnabled(Activity context) {
        Log.d("DHPushKit query(Activity context)");
        // API 24+ asks NotificationManager directly. Older versions fall back to the AppOps
        // reflection below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0及以上的方式：直接判断通知开关有没有打开
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        }
        //反射机制
        try {
            // Reads the hidden OP_POST_NOTIFICATION constant and calls checkOpNoThrow with this
            // app's uid and package. Any reflection failure is logged and the method returns
            // false.
            Class<AppOpsManager> appOpsClass = AppOpsManager.class;
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Object value = checkOpNoThrowMethod.invoke(
                    context.getSystemService(Context.APP_OPS_SERVICE),
                    opPostNotificationValue.get(Integer.class),
                    context.getApplicationInfo().uid,
                    context.getApplicationContext().getPackageName()
            );
            // Only MODE_ALLOWED counts as enabled. Any other mode returns false.
            return (Integer) value == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查当前应用的通知的开关
     */
    public static boolean queryPermission(Activity context, IDHSDKCallback callback) {
        try {
            Log.d("DHPushKit query(Activity context, IDHSDKCallback callback)");
            // Parked so that either branch below removes it with getAndSet and answers it once.
            pendingCallbacks.set(1, callback);
            if (isNotificationEnabled(context)) {
                IDHSDKCallback pending = pendingCallbacks.getAndSet(1, null);
                if (pending != null) {
                    // The default channel is created only when notifications are on and a callback
                    // was waiting.
                    createNotificationChannel(context);
                    pending.onDALVADEXResult(133, 0, "权限开启");
                }
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached both when notifications are off and after an exception. Either way the reply is
        // 133 with result 1.
        IDHSDKCallback pending = pendingCallbacks.getAndSet(1, null);
        if (pending != null) {
            pending.onDALVADEXResult(133, 1, "权限关闭");
        }
        return false;
    }

    /**
     * 前往设置页面
     */
    public static boolean openNotificationSettings(Activity activity) {
        // When notifications are already off, no settings screen opens and true is returned, so
        // revokePermission reports success immediately.
        if (!isNotificationEnabled(activity)) {
            return true;
        }
        // API 26+ uses the EXTRA_APP_PACKAGE extra, API 21–25 passes the package and uid as
        // literal extras, and older versions open the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0直接跳到通知页面
            Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 - Android 7.1
            Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
        } else {
            // 其他
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
        }
        return false;
    }

    /**
     * 前往设置页面取消通知
     */
    public static boolean revokePermission(Activity activity, IDHSDKCallback callback) {
        try {
            // When settings are opened, the callback stays in slot 2 until DHPush.onResume
            // re-checks the state after the user comes back.
            pendingCallbacks.set(2, callback);
            if (openNotificationSettings(activity)) {
                IDHSDKCallback pending = pendingCallbacks.getAndSet(2, null);
                if (pending != null) {
                    pending.onDALVADEXResult(134, 0, "撤销成功");
                }
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            IDHSDKCallback pending = pendingCallbacks.getAndSet(2, null);
            if (pending != null) {
                pending.onDALVADEXResult(134, 1, "撤销失败");
            }
        }
        // False covers both an opened settings screen, whose reply is still pending, and an
        // exception, which has already been answered.
        return false;
    }
}
