/* Stand-in for the Aliyun push SDK's message (a push service, not rebuilt). */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String messageId;

    public CPushMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
