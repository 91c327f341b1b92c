package com.dalvadex.login.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.common.listener.MessageListener;

class IdcardDialog$4 implements View.OnClickListener {
    private IdcardDialog dialog;

    IdcardDialog$4(IdcardDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The button is disabled during the checks. It stays disabled only when ifAsync returns true,
     * meaning a submission or the notice dialog is pending. Every rejected input, and a fast
     * repeat click, re-enables it.
     */
    public void onClick(View view) {
        IdcardDialog.updateCommitButton(this.dialog, false);
        if (this.ifAsync(view)) {
            Log.d("wait");
        } else {
            IdcardDialog.updateCommitButton(this.dialog, true);
        }

    }

    /**
     * Returns true only when a request was sent or the under-age notice is now showing.
     */
    public boolean ifAsync(final View view) {
        if (ViewClickFilter.isFastClick(view)) {
            Log.d("重复提交");
            return false;
        } else {
            AnalysisUtils.getInstance("pg_name", "btn_name", "").trackButton(this.dialog.mActivity);
            final String acName = this.dialog.nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(acName)) {
                Log.d("姓名不能为空");
                Toast.makeText(this.dialog.mActivity, "姓名不能为空", 0).show();
                return false;
            } else {
                // Upper-casing lets a lowercase final x pass the regex. The upper-cased value is
                // what gets submitted.
                final String acCard = this.dialog.idcardEdit.getText().toString().trim().toUpperCase();
                if (!IdcardDialog.checkIdCardFormat(this.dialog, acCard)) {
                    Log.d("身份证不合法:" + acCard);
                    Toast.makeText(this.dialog.mActivity, "请输入正确的身份证号", 0).show();
                    return false;
                } else if (!IdcardDialog.checkAdult(this.dialog, acCard)) {
                    NoticeDialog dialog = NoticeDialog.newInstance("");
                    dialog.setMessageListener(new MessageListener() {
                        public void onSuccess(int code, String message) {
                            IdcardDialog.postIdcard(IdcardDialog$4.this.dialog, acName, acCard);
                        }

                        public void onFail(String errorMessage) {
                            IdcardDialog.updateCommitButton(IdcardDialog$4.this.dialog, true);
                        }
                    });
                    dialog.showDialog(this.dialog.mActivity, "notice");
                    return true;
                } else {
                    IdcardDialog.postIdcard(this.dialog, acName, acCard);
                    return true;
                }
            }
        }
    }
}
