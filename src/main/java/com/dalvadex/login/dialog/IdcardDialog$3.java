package com.dalvadex.login.dialog;

import android.view.View;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.platform.utils.AnalysisUtils;

class IdcardDialog$3 implements View.OnClickListener {
    private IdcardDialog dialog;

    IdcardDialog$3(IdcardDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Switching account finishes the dialog like a cancel but reports -1 instead of -2. The
     * completed flag is set first, so onDestroy stays silent.
     */
    public void onClick(View v) {
        IdcardDialog.finishDialog(this.dialog);
        AnalysisUtils.getInstance("pg_name", "btn_name_switch", "").trackButton(this.dialog.mActivity);
        DHLogger.e("431005::SDK_CLIENT_IDVIEW_SWITCH", "401", DHLogJson.Json().log("取消实名认证").toJson());
        this.dialog.listener.onSuccess(-1, "主动切换账号");
    }
}
