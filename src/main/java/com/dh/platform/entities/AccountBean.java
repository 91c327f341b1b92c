package com.dh.platform.entities;

/** An account bound to a guest: {account, accountid, channel}. */
public class AccountBean {
    public String account;
    public String accountid;
    public String channel;
}
