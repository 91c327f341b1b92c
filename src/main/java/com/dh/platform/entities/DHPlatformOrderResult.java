package com.dh.platform.entities;

/** The order server's answer: result 1 = ok, -2 = pay closed. */
public class DHPlatformOrderResult {
    private String dh_order;
    private int result;
    private String msg;

    public String getDh_order() {
        return dh_order;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
