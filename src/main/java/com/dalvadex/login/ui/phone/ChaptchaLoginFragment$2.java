package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.AgreementTextView;

class ChaptchaLoginFragment$2 implements AgreementTextView.OnLinkClickedListener {
	private ChaptchaLoginFragment me;

	ChaptchaLoginFragment$2(ChaptchaLoginFragment me) {
		this.me = me;
	}

	@Override
	public void onLinkClicked(String url) {
		me.agreementTextView.showPage(url, me.mActivity);
	}
}
