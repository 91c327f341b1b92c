/* Stand-in for the QQ sign-in SDK's constants. */
package com.tencent.connect.common;

public final class Constants {
    public static final String KEY_RESTORE_LANDSCAPE = "restore_landscape";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "qrcode";
    public static final int REQUEST_LOGIN = 11101;
}
