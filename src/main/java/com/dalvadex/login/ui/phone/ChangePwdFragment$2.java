package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.AgreementTextView;

/**
 * Passes links tapped in the notice text to ChangePwdFragment.openLink, using the fragment's
 * context.
 */
class ChangePwdFragment$2 implements AgreementTextView.OnLinkClickedListener {
    private ChangePwdFragment fragment;

    ChangePwdFragment$2(ChangePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkClicked(String url) {
        ChangePwdFragment.openLink(fragment, fragment.mContext, url);
    }
}
