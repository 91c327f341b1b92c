/*
 * Receives the answer to a pay request: transaction data, or an error number and message.
 */
package com.dh.platform.callback;

import com.dh.platform.entities.DHTransData;

public interface PayCallback {
    void onResult(DHTransData data);

    void onFailed(int errorNo, String msg);
}
