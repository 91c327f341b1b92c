package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.MessageListener;

class RegisterFragment$2 implements MessageListener {
	private RegisterFragment me;

	RegisterFragment$2(RegisterFragment me) {
		this.me = me;
	}

	@Override
	public void onSuccess(int resultCode, String resultInfo) {
		me.updateButtonState();
	}

	@Override
	public void onFail(String resultInfo) {
		me.updateButtonState();
	}
}
