package com.dh.push.channel.alipush;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * 阿里云推送消息接收器，仅记录各回调的日志
 */

public class MessageReceiver extends com.alibaba.sdk.android.push.MessageReceiver {


    private static final String TAG = "DHUnion#alipush";

    /**
     * Leaves the show-now decision to the superclass.
     */
    @Override
    public boolean showNotificationNow(Context context, Map<String, String> extraMap) {
        return super.showNotificationNow(context, extraMap);
    }

    /**
     * 推送消息到达回调
     * @param context 应用上下文
     * @param message 透传消息
     */
    @Override
    protected void onMessage(Context context, CPushMessage message) {
        // message may be null, in which case "null" is logged instead of an id.
        Log.d(TAG, "onMessage(" + (message == null ? null : message.getMessageId()) + ")");
    }

    /**
     * 通知消息到达回调
     * @param context 应用上下文
     * @param title 标题
     * @param summary 摘要
     * @param extraMap 扩展字段
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d(TAG, "onNotification(" + title + ", " + summary + ", " + extraMap + ")");
    }

    /**
     * 通知消息被点击时的回调
     * @param context 应用上下文
     * @param title 标题
     * @param summary 摘要
     * @param extraMap 扩展字段
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // Here extraMap arrives as a String, unlike the Map in onNotification.
        Log.d(TAG, "onNotificationOpened(" + title + ", " + summary + ", " + extraMap + ")");
    }

    /**
     * 通知消息被清除的回调
     * @param context 应用上下文
     * @param messageId 消息ID
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.d(TAG, "onNotificationRemoved(" + messageId + ")");
    }

    /**
     * 应用处于前台时通知的回调
     * @param context 应用上下文
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // Only logs. Whether a notification is also shown is decided elsewhere, not here.
        Log.d(TAG, "onNotificationReceivedInApp(" + title + ", " + summary + ", " + extraMap + ", " + openType + ", " + openActivity + ", " + openUrl + ")");
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // A click on a notification that has no open action; logged only.
        Log.d(TAG, "onNotificationClickedWithNoAction(" + title + ", " + summary + ", " + extraMap + ")");
    }

}
