package com.dalvadex.login.ui.phone;

import android.app.Activity;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.MessageListener;

import java.util.concurrent.ConcurrentHashMap;

class RegisterFragment$5 implements MessageListener {

	RegisterFragment fragment;
	private final String name;
	private final String pwd;

	RegisterFragment$5(RegisterFragment fragment, String name, String pwd) {
		this.fragment = fragment;
		this.name = name;
		this.pwd = pwd;
	}

	@Override
	public void onSuccess(int resultCode, String resultInfo) {
		AnalysisUtils.getInstance("pg_register", "btn_register", "").trackButton(fragment.mActivity);
		LoginService.getInstance();
		Activity activity = fragment.mContext;
		RegisterFragment$5$1 callBack = new RegisterFragment$5$1(this, fragment.mContext, name, pwd);
		Log.d("session_id:" + (CacheManager.getString("session_id") != null ? "***" : "null"));
		ServerUrls.getInstance();
		String url = String.valueOf(ServerUrls.getPassportUrl(activity)) + "/Native/AjaxRegSDKHandler.ashx";
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
		params.put("action", "accountreg");
		params.put("appid", "" + LoginService.getAppId(activity));
		params.put("username", name);
		// The server expects the MD5 of the password
		params.put("userpwd", DHSecurityUtils.getMd5(pwd));
		params.put("invitecode", LoginService.getRegCode(activity));
		DHHttpUtils.post(activity, url, params, callBack);
	}

	@Override
	public void onFail(String resultInfo) {

		DHUIHelper.ShowToast(fragment.mContext, resultInfo);
	}
}
