package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;

class RegisterFragment$4 implements EditTextChangedListener {
	private RegisterFragment me;

	RegisterFragment$4(RegisterFragment me) {
		this.me = me;
	}

	@Override
	public void onEditTextChanged() {
		me.updateButtonState();
	}
}
