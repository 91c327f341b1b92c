/*
 * Holds the current login's fields; isLogin counts the user as logged in while either the account
 * id or the guest id is non-empty.
 */
package com.dh.platform.entities;

/** The current login, as the SDK keeps it (field names are the JSON keys). */
public class DHPlatformLoginResult {
    public String logintype;
    public String token;
    public String sign;
    public String memo;
    public String timestamp;
    public String region;
    public String userinfo;
    public String mobileinfo;
    public String guestid;
    public String accountid;
    public String account;

    public boolean isLogin() {
        return (accountid != null && !accountid.isEmpty()) || (guestid != null && !guestid.isEmpty());
    }

    public void clear() {
        // Sets every field to "" instead of null, so isLogin turns false and later reads never see
        // null.
        logintype = token = sign = memo = timestamp = region = userinfo = mobileinfo = guestid = accountid = account = "";
    }

    @Override
    public String toString() {
        // Leaves out token, sign, memo, userinfo and mobileinfo, so logging the object does not
        // print them.
        return "DHPlatformLoginResult{accountid=" + accountid + ", account=" + account + ", logintype=" + logintype
                + ", guestid=" + guestid + ", timestamp=" + timestamp + ", region=" + region + "}";
    }
}
