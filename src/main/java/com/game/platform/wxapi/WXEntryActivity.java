/*
 * Both onCreate and onNewIntent hand the incoming intent to WechatApi with this activity as the
 * event handler, so a response that reaches an instance already open is still delivered.
 */
package com.game.platform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvadex.login.channel.wechat.WechatApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** The window WeChat answers a sign-in request to: hands its answer to WechatApi, then closes. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatApi.getInstance().onCallbackCreate(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WechatApi.getInstance().onCallbackNewIntent(this, intent, this);
    }

    /**
     * Requests started by WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // checkResp runs before finish, so the response is handled while the activity still
        // exists.
        WechatApi.getInstance().checkResp(resp);
        finish();
    }
}
