/*
 * Login outcome callbacks: result string on success, message on failure, logout, cancel.
 */
package com.dalvadex.login.common.listener;

public interface LoginListener {
    void onLoginSuccess(String result);

    void onLoginFail(String msg);

    void onLogoutSuccess();

    void onLoginCancel();
}
