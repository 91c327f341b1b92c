/*
 * Outcome of a link (account binding): success data, failure message, or cancel.
 */
package com.dalvadex.login.common.listener;

public interface LinkListener {
    void onSuccess(String datum);

    void onFail(String msg);

    void onCancel();
}
