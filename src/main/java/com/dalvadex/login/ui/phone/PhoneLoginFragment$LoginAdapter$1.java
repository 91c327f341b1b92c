package com.dalvadex.login.ui.phone;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.account.LoginService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the phone login reply. Result code 11007 can redirect to account login for a bound
 * account; any other code goes through the shared login result handling.
 */
class PhoneLoginFragment$LoginAdapter$1 extends DHHttpCallBack<String> {
    private PhoneLoginFragment.LoginAdapter adapter;

    PhoneLoginFragment$LoginAdapter$1(PhoneLoginFragment.LoginAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        // The loading dialog is closed on both outcomes. A failure reports a fixed network error,
        // but only when a login listener is set.
        adapter.fragment.loadingDialog.dismissDialog();
        if (adapter.fragment.loginListener != null) {
            adapter.fragment.loginListener.onLoginFail("网络异常");
        }

    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        // The guest channel id is copied into the login channel before parsing, so it is stored
        // even if the reply is not valid JSON.
        CacheManager.put("login_channelId", CacheManager.getString("dh_guestChannelId"));
        adapter.fragment.loadingDialog.dismissDialog();

        try {
            JSONObject jsonObj = new JSONObject(result.toString());
            int resultCode = jsonObj.optInt("resultCode");
            String datum = jsonObj.optString("datum");
            String resultInfo = jsonObj.optString("resultInfo");
            DHUIHelper.ShowToast(adapter.fragment.mActivity, resultInfo);
            if (resultCode == 11007) {

                JSONArray channels = LoginService.getInstance().getBindChannels(adapter.fragment.mActivity, datum);
                Log.d(String.valueOf(channels));
                if (channels != null && channels.length() > 0) {
                    // Only the first bound channel is checked.
                    JSONObject channelObj = channels.getJSONObject(0);
                    Log.d("channelObj:" + channelObj.toString());
                    if (("dianhun".equals(channelObj.opt("channel")) || "account".equals(channelObj.opt("channel")))) {
                        String bindAccount = channelObj.optString("account", "");

                        // Falls back to the account id when the bound entry has no account name.
                        if (bindAccount.length() == 0) {
                            bindAccount = channelObj.optString("accountid", "");
                        }
                        Log.d("account:" + bindAccount);

                        // Returning here skips onFinish and handleLoginResult, so the login
                        // listener is not called on this path.
                        adapter.fragment.callBackListener.onReplaceFragment(AccountLoginFragment.newInstance(bindAccount), true);
                        return;
                    }
                }
            }
            adapter.fragment.callBackListener.onFinish(false);
            LoginService.getInstance().handleLoginResult(adapter.fragment.mActivity, result, adapter.fragment.loginListener);
        } catch (JSONException e) {
            e.printStackTrace();
            if (adapter.fragment.loginListener != null) {
                adapter.fragment.loginListener.onLoginFail("登录返回数据异常");
            }
        }
    }
}
