/*
 * Holds one order and builds the form bodies for the order posts. getRequestOrderData and
 * getServerData build a fresh map on every call from the current field values, so a change made
 * between calls appears in the next body. id, payurl, oriPayInfo, retryCount and isSDKOrder are
 * kept with the order but are sent in neither body.
 */
package com.dh.platform.entities;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An order kept until the server confirms it.
 */
public class DHTransData {
    private long id;
    private String gameid = "";
    private String areaid = "";
    private String userid = "";
    private String username = "";
    private String roleid = "";
    private String proid = "";
    private String proname = "";
    private String pronum = "";
    private String price = "";
    private String channel = "";
    private String memo = "";
    private String sdkmemo = "";
    private String payurl = "";
    private String sdkClientOrder = "";
    private String oriPayInfo = "";
    /**
     * Public and not read by any method here; callers count and check it themselves.
     */
    public int retryCount;
    public String currency = "";
    public String remark = "";
    /**
     * Sent as text, so -1 goes out as "-1".
     */
    public int region = -1;
    public String dhorder = "";
    public boolean isSDKOrder;

    /** The body of a "request order" post. */
    public ConcurrentHashMap<String, String> getRequestOrderData() {
        // Keys follow the server's names, so sdkClientOrder goes out as sdk_client_order. The map
        // is new on each call, so callers may add to it without affecting other bodies.
        ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
        put(data, "gameid", gameid);
        put(data, "areaid", areaid);
        put(data, "userid", userid);
        put(data, "username", username);
        put(data, "roleid", roleid);
        put(data, "proid", proid);
        put(data, "proname", proname);
        put(data, "pronum", pronum);
        put(data, "price", price);
        put(data, "channel", channel);
        put(data, "memo", memo);
        put(data, "sdkmemo", sdkmemo);
        put(data, "remark", remark);
        put(data, "currency", currency);
        put(data, "region", String.valueOf(region));
        put(data, "sdk_client_order", sdkClientOrder);
        return data;
    }

    /** The body of a "verify order" post: the request body plus the SDK order. */
    public ConcurrentHashMap<String, String> getServerData() {
        // Builds on a fresh request body, so adding dhorder here never changes a map returned
        // earlier.
        ConcurrentHashMap<String, String> data = getRequestOrderData();
        put(data, "dhorder", dhorder);
        return data;
    }

    private static void put(ConcurrentHashMap<String, String> data, String key, String value) {
        // ConcurrentHashMap throws on a null value, and the public fields and setters can hold
        // null. Mapping null to "" keeps the key present and lets the post go ahead.
        data.put(key, value == null ? "" : value);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setProid(String proid) {
        this.proid = proid;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public void setPronum(String pronum) {
        this.pronum = pronum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setSdkmemo(String sdkmemo) {
        this.sdkmemo = sdkmemo;
    }

    public String getPayurl() {
        return payurl;
    }

    public void setPayurl(String payurl) {
        this.payurl = payurl;
    }

    public String getSdkClientOrder() {
        return sdkClientOrder;
    }

    public void setSdkClientOrder(String sdkClientOrder) {
        this.sdkClientOrder = sdkClientOrder;
    }

    public String getOriPayInfo() {
        return oriPayInfo;
    }

    public void setOriPayInfo(String oriPayInfo) {
        this.oriPayInfo = oriPayInfo;
    }

    @Override
    public String toString() {
        // Prints only id, userid, proid, price, dhorder and sdkClientOrder.
        return "DHTransData{id=" + id + ", userid=" + userid + ", proid=" + proid + ", price=" + price
                + ", dhorder=" + dhorder + ", sdkClientOrder=" + sdkClientOrder + "}";
    }
}
