/* Stand-in for the WeChat scan sign-in result codes. */
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK(0), WechatAuth_Err_NormalErr(-1), WechatAuth_Err_Cancel(-4);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
