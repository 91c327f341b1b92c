package com.dalvadex.login.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class IdcardDialog$5 implements TextWatcher {
    private IdcardDialog dialog;

    IdcardDialog$5(IdcardDialog dialog) {
        this.dialog = dialog;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Re-evaluates the commit button after every edit of the name field.
     */
    public void afterTextChanged(Editable s) {
        this.dialog.checkInputs();
    }
}
