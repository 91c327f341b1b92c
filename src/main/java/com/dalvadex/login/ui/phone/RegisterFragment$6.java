package com.dalvadex.login.ui.phone;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.account.LoginService;

import org.json.JSONObject;

class RegisterFragment$6 extends DHHttpCallBack<String> {
	private RegisterFragment me;

	RegisterFragment$6(RegisterFragment me, Context context) {
		super(context);
		this.me = me;
	}

	@Override
	public void onFailure(Throwable arg0, int arg1, String arg2) {
		super.onFailure(arg0, arg1, arg2);
		if (me.loginListener != null) {
			me.loginListener.onLoginFail("网络异常");
		}
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);

		if (me.loginListener != null) {
			try {
				JSONObject jsonobj = new JSONObject(t);
				if (jsonobj.optInt("resultCode") == 10000) {
					me.callBackListener.onFinish(false);
				}
			} catch (Exception e) {
			}
			LoginService.getInstance().handleLoginResult(me.mActivity, t, me.loginListener);
		} else {
			Log.e("loginListener is Null");
		}
	}
}
