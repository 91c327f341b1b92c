package com.dalvadex.login.ui.quick;

import com.dalvadex.common.ui.widget.AgreementTextView;

/**
 * Forwards agreement link clicks to the fragment's agreement view, which opens them in the
 * fragment's activity.
 */
class QuickLoginFragment$1 implements AgreementTextView.OnLinkClickedListener {
    private QuickLoginFragment fragment;
    @Override
    public void onLinkClicked(String url) {
        fragment.agreementTextView.showPage(url,fragment.mActivity);
    }

    QuickLoginFragment$1(QuickLoginFragment fragment) {
        this.fragment = fragment;}}
