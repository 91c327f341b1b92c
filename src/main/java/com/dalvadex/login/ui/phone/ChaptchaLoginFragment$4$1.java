package com.dalvadex.login.ui.phone;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.listener.MessageListener;

class ChaptchaLoginFragment$4$1 implements MessageListener {
	private ChaptchaLoginFragment$4 owner;

	ChaptchaLoginFragment$4$1(ChaptchaLoginFragment$4 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(int code, String msg) {
		Log.d("msg:" + msg);
		DHLogger.d("430041::SDK_CLIENT_SERVER_SEND_SMS_SUC", "401", DHLogJson.Json()
				.log(owner.fragment.phoneNum).toJson());
	}

	@Override
	public void onFail(String msg) {
		Log.d("msg:" + msg);
		DHLogger.e("430042::SDK_CLIENT_SERVER_SEND_SMS_FAIL", "401", DHLogJson.Json()
				.log(owner.fragment.phoneNum).data("error_msg", msg).toJson());
		// Ends the countdown started in ChaptchaLoginFragment$4 so the user can request a resend
		// at once after a failed send.
		ChaptchaLoginFragment.countdownSeconds = 0;
		owner.fragment.updateCountdown();
	}
}
