/* Stand-in for the Aliyun push SDK's connection logger (a push service, not rebuilt): only switches logging. */
package com.taobao.accs.utl;

import com.alibaba.sdk.android.logger.LogLevel;

public class AccsLogger {
    public static boolean enabled;
    public static LogLevel level;

    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static void setLevel(LogLevel logLevel) {
        level = logLevel;
    }
}
