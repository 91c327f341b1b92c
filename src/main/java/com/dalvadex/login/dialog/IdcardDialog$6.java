package com.dalvadex.login.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class IdcardDialog$6 implements TextWatcher {
    private IdcardDialog dialog;

    IdcardDialog$6(IdcardDialog dialog) {
        this.dialog = dialog;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Entries over 18 characters are cut back to 18. The setText call runs this watcher again,
     * which then sees 18 characters and stops, and it also reruns checkInputs on the cut text.
     */
    public void afterTextChanged(Editable s) {
        this.dialog.checkInputs();
        if (this.dialog.idcardEdit.getText().toString().length() > 18) {
            this.dialog.idcardEdit.setText(this.dialog.idcardEdit.getText().toString().substring(0, 18));
            this.dialog.idcardEdit.setSelection(18);
        }

    }
}
