package com.dh.platform.entities;

/** A channel's login check answer, as the server sends it. */
public class NativeLoginReturn {
    public int result;
    public String uid;
    public String uname;
    public String logintype;
    public String token;
    public String sign;
    public String memo;
    public String timestamp;
    public String region;
    public String userinfo;
    public String resultInfo;
}
