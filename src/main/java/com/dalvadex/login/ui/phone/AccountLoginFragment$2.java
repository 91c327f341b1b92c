package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.AgreementTextView;

class AccountLoginFragment$2 implements AgreementTextView.OnLinkClickedListener {
	private AccountLoginFragment me;

	AccountLoginFragment$2(AccountLoginFragment me) {
		this.me = me;
	}

	@Override
	public void onLinkClicked(String url) {
		me.agreementView.showPage(url, me.mActivity);
	}
}
