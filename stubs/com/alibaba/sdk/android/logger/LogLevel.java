/* Stand-in for the Aliyun push SDK's log levels (a push service, not rebuilt). */
package com.alibaba.sdk.android.logger;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
