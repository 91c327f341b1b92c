/*
 * Receives an order check's outcome: a result, or an error number and message.
 */
package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformOrderResult;

public interface OrderCallback {
    void onResult(DHPlatformOrderResult result);

    void onFailed(int errorNo, String msg);
}
