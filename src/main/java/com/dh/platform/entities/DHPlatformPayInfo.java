/*
 * Holds one payment request, built from the game's JSON by fromGameJson and read through getters.
 * String fields start at "" and optString never returns null, so the string getters never return
 * null. Numeric fields start at 0, except region, which starts at -1.
 */
package com.dh.platform.entities;

import org.json.JSONObject;

import java.util.UUID;

/**
 * A payment request. The game names its keys differently (accountId, itemId, itemPrice, itemNum,
 * accountName, itemName); fromGameJson maps them. The price is in cents.
 */
public class DHPlatformPayInfo {
    private String uid = "";
    private String roleId = "";
    private String proId = "";
    private int proNum;
    private int price;
    private int areaId;
    private String gameid = "";
    private String uname = "";
    private String proName = "";
    private String memo = "";
    private String sdk_memo = "";
    private String sdkClientOrder = "";
    private String currency = "";
    private String remark = "";
    /**
     * fromGameJson keeps this at -1. It also leaves gameid, sdk_memo, cpOrderId, roleLevel and
     * gameInfo at their defaults.
     */
    private int region = -1;
    private String cpOrderId = "";
    private String roleLevel = "";
    private String gameInfo = "";
    /**
     * Public and not set by fromGameJson, so it starts as null, unlike the other strings.
     */
    public String dhorder;

    public static DHPlatformPayInfo fromGameJson(JSONObject json) {
        DHPlatformPayInfo info = new DHPlatformPayInfo();
        info.uid = json.optString("accountId");
        info.roleId = json.optString("roleId");
        info.proId = json.optString("itemId");
        // A missing itemNum counts as 1, and a missing or non-numeric itemPrice gives 0. optInt
        // also parses numeric strings, so "600" gives 600.
        info.proNum = json.optInt("itemNum", 1);
        info.price = json.optInt("itemPrice");
        info.areaId = json.optInt("areaId");
        info.uname = json.optString("accountName");
        info.proName = json.optString("itemName");
        info.memo = json.optString("memo");
        info.remark = json.optString("remark");
        info.currency = json.optString("currency");
        // A fresh random UUID with its four dashes removed gives 32 hex characters, new on each
        // call, so two requests built from equal game JSON still get different order keys.
        info.sdkClientOrder = UUID.randomUUID().toString().replace("-", "");
        return info;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getProId() {
        return proId;
    }

    public int getProNum() {
        return proNum;
    }

    public int getPrice() {
        return price;
    }

    public String getGameid() {
        return gameid;
    }

    public String getUname() {
        return uname;
    }

    public String getProName() {
        return proName;
    }

    public String getMemo() {
        return memo;
    }

    public String getSdk_memo() {
        return sdk_memo;
    }

    public String getSdkClientOrder() {
        return sdkClientOrder;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRemark() {
        return remark;
    }

    public int getRegion() {
        return region;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGameInfo() {
        return gameInfo;
    }
}
