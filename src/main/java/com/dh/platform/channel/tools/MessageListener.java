package com.dh.platform.channel.tools;

/** What a tools window (web page, ID card, e-mail) reports: a result code and its message, or a failure. */
public interface MessageListener {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
