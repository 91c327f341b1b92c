package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.AgreementTextView;

/**
 * Opens a tapped agreement link in the fragment's agreement view, shown in the fragment's
 * activity.
 */
class PhoneLoginFragment$1 implements AgreementTextView.OnLinkClickedListener {
    private PhoneLoginFragment fragment;

    PhoneLoginFragment$1(PhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkClicked(String url) {
        fragment.agreementView.showPage(url, fragment.mActivity);
    }

}
