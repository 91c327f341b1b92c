package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;

/**
 * Re-evaluates the login button state whenever the account text changes.
 */
class AccountLoginFragment$3 implements EditTextChangedListener {
      private AccountLoginFragment fragment;
      AccountLoginFragment$3(AccountLoginFragment fragment) {
          this.fragment = fragment;
      }

		@Override
		public void onEditTextChanged() {
			fragment.updateButtonState();
		}
	}
