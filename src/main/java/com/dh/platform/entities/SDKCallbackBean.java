/*
 * Holds a pay failure's result, error code and error message as three strings, each set by its own
 * setter and null until set.
 */
package com.dh.platform.entities;

/** The body of a pay-failure log event. */
public class SDKCallbackBean {
    private String result;
    private String errCode;
    private String errMsg;

    public void setResult(String result) {
        this.result = result;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
