/*
 * Integer request codes that tell which SDK operation a callback result belongs to. The values
 * have gaps (20 to 23, 25, 99), so compare against the constants, not ranges.
 */
package com.dh;

/**
 * The request codes under which SDK results reach an IDHSDKCallback.
 */
public class DALVADEXConst {
    public static final int REQ_INIT = 0;
    public static final int REQ_LOGIN = 1;
    public static final int REQ_PAY = 2;
    public static final int REQ_EXIT = 3;
    public static final int REQ_LOGOUT = 4;
    public static final int REQ_AD_PLAYED = 5;
    public static final int REQ_SHARE = 6;
    public static final int REQ_SKUS = 20;
    public static final int REQ_GAME_INVITE = 21;
    public static final int REQ_REAL_NAME = 22;
    public static final int REQ_LINK = 23;
    public static final int REQ_AD_READY = 25;
    /**
     * exec answers under this code, including its own bad-params and no-module failures.
     */
    public static final int REQ_EXTENDED = 99;
}
