/*
 * Result callback: success carries an int code and message, failure only a message.
 */
package com.dalvadex.login.common.listener;

public interface MessageListener {
    void onSuccess(int code, String msg);

    void onFail(String msg);
}
