/*
 * Save outcome: the login result string on success, a message on failure.
 */
package com.dalvadex.login.common.listener;

public interface SaveListener {
    void onSuccess(String loginResult);

    void onFailure(String msg);
}
