/* Stand-in for the QQ sign-in SDK's session token. */
package com.tencent.connect.auth;

public class QQToken {
    public String accessToken;
    public String openId;
}
