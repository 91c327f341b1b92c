/*
 * Carries one push message's action, id, title, content and description; with no setters or
 * constructor, each getter returns null unless the field is filled by other means.
 */
package com.dh.push.model;

/**
 * A received push message.
 */
public class PushMessage {
    private String action;
    private String messageId;
    private String title;
    private String content;
    private String description;

    public String getAction() {
        return action;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
