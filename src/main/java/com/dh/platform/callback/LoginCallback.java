/*
 * Receives a login's outcome: a result object, or an error number and message.
 */
package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

public interface LoginCallback {
    void onResult(DHPlatformLoginResult result);

    void onFailed(int errorNo, String msg);
}
