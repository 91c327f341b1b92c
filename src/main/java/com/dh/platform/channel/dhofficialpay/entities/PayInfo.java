/*
 * Holds one order for the official pay page as plain get/set pairs with no checks, so any field
 * may stay null. DHPlatform2dianhun fills it by copying matching properties from the game's pay
 * info, then sets appId and orderId itself. DHPaySDKHelper then reads it to build the page and its
 * window.
 */
package com.dh.platform.channel.dhofficialpay.entities;

/**
 * An order of the official pay page. Each field that is set goes into the page's parameters
 * (StringUtils.PayinfoToParamsUrlString); the fields are filled from DHPlatformPayInfo through
 * StringUtils.copyProperties, so numbers are kept boxed.
 */
public class PayInfo {
    /**
     * Set by DHPlatform2dianhun.pay from LoginService.getAppId after the copy, so it replaces
     * whatever the copy brought.
     */
    private String appId;
    private String uid;
    private String uname;
    private String roleId;
    /**
     * A null area means not set; reading it into an int would throw a NullPointerException.
     */
    private Integer areaId;
    private String proId;
    /**
     * Also the title that DHPaySDKHelper.OpenPay gives the pay window.
     */
    private String proName;
    /**
     * Null means not set, like areaId and price; unboxing any of them unchecked would throw.
     */
    private Integer proNum;
    private Integer price;
    private String currency;
    private String memo;
    private String remark;
    /**
     * In the dianhun pay this is the server's order id (DHTransData.dhorder), written after the
     * copy so the copy cannot replace it.
     */
    private String orderId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public Integer getProNum() {
        return proNum;
    }

    public void setProNum(Integer proNum) {
        this.proNum = proNum;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
