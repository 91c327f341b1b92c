package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.AgreementTextView;

class RegisterFragment$1 implements AgreementTextView.OnLinkClickedListener {
	private RegisterFragment me;

	RegisterFragment$1(RegisterFragment me) {
		this.me = me;
	}

	@Override
	public void onLinkClicked(String url) {
		me.agreementTextView.showPage(url, me.mActivity);
	}
}
