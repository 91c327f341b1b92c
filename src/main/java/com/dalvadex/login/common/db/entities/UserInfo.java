/*
 * Mutable bean holding one stored login: uid, name, token, time, login type and display account.
 * Each is set and read through plain accessors with no checks, so nulls and any number pass
 * through unchanged.
 */
package com.dalvadex.login.common.db.entities;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.io.Serializable;

/** A stored account of the login history (table DHUserInfo, keyed by uid). */
@Table(name = "DHUserInfo")
public class UserInfo implements Serializable {
    /**
     * Kept fixed so that serialized copies still match this class while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private String uid;
    private String uname;
    private String token;
    private long time;
    private int loginType;
    private String accountView;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAccountView() {
        return accountView;
    }

    public void setAccountView(String accountView) {
        this.accountView = accountView;
    }
}
