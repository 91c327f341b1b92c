package com.dalvadex.login.ui.phone;

import com.dh.framework.utils.DHUIHelper;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.MessageListener;

class ChaptchaLoginFragment$4 implements MessageListener {

	ChaptchaLoginFragment fragment;

	ChaptchaLoginFragment$4(ChaptchaLoginFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int code, String message) {
		// Disables resend while the SMS request is in flight.
		fragment.timeTextView.setClickable(false);
		fragment.timeTextView.setBackgroundResource(ResourceHelper.getDrawableRes(
				"dalvadex_chaptcha_et_bg_nor",fragment.mContext));
		// 发送短信验证码
		LoginService.getInstance().sendPhoneCode(fragment.mContext, fragment.phoneNum, fragment.type,
		        new ChaptchaLoginFragment$4$1(this));
		// 启动读秒
		ChaptchaLoginFragment.countdownStartTime = System.currentTimeMillis();
		ChaptchaLoginFragment.countdownSeconds = 60;
		fragment.updateCountdown();
	}

	@Override
	public void onFail(String msg) {
		// Re-enables resend and leaves the countdown as it was, so the user can retry at once.
		fragment.timeTextView.setClickable(true);
		fragment.timeTextView.setBackgroundResource(ResourceHelper.getDrawableRes(
				"dalvadex_chaptcha_et_bg_checked",fragment.mContext));
		DHUIHelper.ShowToast(fragment.mContext, msg);
	}
}
