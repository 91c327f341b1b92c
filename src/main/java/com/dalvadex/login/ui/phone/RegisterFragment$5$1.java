package com.dalvadex.login.ui.phone;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterFragment$5$1 extends DHHttpCallBack<String> {
	private RegisterFragment$5 me;

	private final String name;
	private final String pwd;

	RegisterFragment$5$1(RegisterFragment$5 me, Context context, String name, String pwd) {
		super(context);
		this.me = me;
		this.name = name;
		this.pwd = pwd;
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		try {
			JSONObject jsonObject = new JSONObject(t.toString());
			int resultCode = jsonObject.optInt("resultCode");
			String resultInfo = jsonObject.optString("resultInfo");
			if (resultCode == 10000) {
				DHUIHelper.ShowToast(me.fragment.mContext, "注册成功");
				AccountLoginFragment.acconut = name;
				// Without a guest account there is nothing to bind, so go back to login
				if (TextUtils.isEmpty(me.fragment.guestId)) {
					me.fragment.callBackListener.onBackPress();
				} else {
					me.fragment.doRegister(name, pwd);
				}
			} else if (resultCode == 12004) {
				DHUIHelper.ShowToast(me.fragment.mContext, resultInfo);
				AccountLoginFragment.acconut = name;
				me.fragment.callBackListener.onBackPress();
			} else {
				DHUIHelper.ShowToast(me.fragment.mContext, resultInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(e, -1, t);
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {

		super.onFailure(t, errorNo, strMsg);
		DHUIHelper.ShowToast(me.fragment.mActivity, "网络异常或请求超时");
	}
}
