package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;

class RegisterFragment$3 implements EditTextChangedListener {
	private RegisterFragment me;

	RegisterFragment$3(RegisterFragment me) {
		this.me = me;
	}

	@Override
	public void onEditTextChanged() {
		me.updateButtonState();
	}
}
