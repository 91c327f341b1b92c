package com.dalvadex.login.dialog;

import android.view.View;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

class IdcardDialog$2 implements View.OnClickListener {
    private IdcardDialog dialog;

    IdcardDialog$2(IdcardDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Marks the dialog completed before reporting, so onDestroy does not send a second -2 cancel.
     */
    public void onClick(View v) {
        IdcardDialog.finishDialog(this.dialog);
        DHLogger.e("431004::SDK_CLIENT_IDVIEW_CANCEL", "401", DHLogJson.Json().log("取消实名认证").toJson());
        this.dialog.listener.onSuccess(-2, "取消验证");
    }
}
