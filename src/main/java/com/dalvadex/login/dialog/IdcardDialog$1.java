package com.dalvadex.login.dialog;

import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;

/**
 * Opens a link of the real-name dialog's text over the dialog (its agreement view is private, so
 * this does what AgreementTextView.showPage does).
 */
class IdcardDialog$1 implements AgreementTextView.OnLinkClickedListener {
	private IdcardDialog me;

	IdcardDialog$1(IdcardDialog me) {
		this.me = me;
	}

	@Override
	public void onLinkClicked(String url) {
		PrivacyPolicyTipsDialog.newInstance(url).showDialog(me.mActivity, "PrivacyPolicyTipsDialog");
	}
}
