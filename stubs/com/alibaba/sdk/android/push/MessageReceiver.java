/*
 * Stand-in for the Aliyun push SDK's message receiver (a push service, not rebuilt): hands a
 * notification opened or removed, and a message or notification received, to its callbacks.
 * The extras are "title", "summary", "ext" (JSON text) and "messageId"; a received broadcast
 * with a "summary" is a notification, without one a message.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String ext = intent.getStringExtra("ext");
        switch (String.valueOf(intent.getAction())) {
            case "com.alibaba.push2.action.NOTIFICATION_OPENED":
                onNotificationOpened(context, title, summary, ext);
                break;
            case "com.alibaba.push2.action.NOTIFICATION_REMOVED":
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
            case "com.alibaba.sdk.android.push.RECEIVE":
                if (summary == null) {
                    onMessage(context, new CPushMessage(intent.getStringExtra("messageId")));
                } else {
                    Map<String, String> extraMap = toMap(ext);
                    if (showNotificationNow(context, extraMap)) {
                        onNotification(context, title, summary, extraMap);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static Map<String, String> toMap(String ext) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(ext == null ? "{}" : ext);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            map.put("ext", ext);
        }
        return map;
    }

    public boolean showNotificationNow(Context context, Map<String, String> extraMap) {
        return true;
    }

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
