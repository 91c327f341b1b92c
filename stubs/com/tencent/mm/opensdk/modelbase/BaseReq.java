/* Stand-in for the WeChat sign-in SDK's request. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
