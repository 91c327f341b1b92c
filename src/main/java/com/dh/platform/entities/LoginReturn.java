/*
 * Carries one login's fields, read through getters. of fills every field except showaccount, so a
 * value built with of always shows its account.
 */
package com.dh.platform.entities;

/**
 * An account login's "datum", as the account server sends it. logintype 10 is a guest.
 */
public class LoginReturn {
    private String accountid;
    private String account;
    private String token;
    private String timestamp;
    private String userinfo;
    private int logintype;
    private String showaccount;

    public String getAccountid() {
        return accountid;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserinfo() {
        return userinfo;
    }

    /**
     * Returns the raw code; isGuest is the only test of that code in this class.
     */
    public int getLoginTypeCode() {
        return logintype;
    }

    /** The name shown to the user: showaccount, else the account. */
    public String getShowAccount() {
        // An empty showaccount counts like null: showaccount "" with account "abc" returns "abc".
        return showaccount == null || showaccount.isEmpty() ? account : showaccount;
    }

    public boolean isGuest() {
        return logintype == 10;
    }

    public static LoginReturn of(String accountid, String account, String token, String timestamp, String userinfo, int logintype) {
        LoginReturn value = new LoginReturn();
        value.accountid = accountid;
        value.account = account;
        value.token = token;
        value.timestamp = timestamp;
        value.userinfo = userinfo;
        value.logintype = logintype;
        return value;
    }
}
