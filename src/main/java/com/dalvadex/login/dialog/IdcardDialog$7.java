package com.dalvadex.login.dialog;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the ID submission response. Only resultCode 10000 closes the dialog. Any other code,
 * unparseable JSON or a network failure leaves the dialog open and calls the listener's onFail.
 */
class IdcardDialog$7 extends DHHttpCallBack<String> {
    private IdcardDialog dialog;

    IdcardDialog$7(IdcardDialog dialog, Context context, boolean isShow) {
        super(context, true);
        this.dialog = dialog;
        this.onStart();
    }

    public void onSuccess(String result) {
        super.onSuccess(result);

        try {
            JSONObject base = new JSONObject(result);
            // optInt gives 0 when resultCode is absent, which is treated as a failure.
            int resultCode = base.optInt("resultCode");
            String resultInfo = base.optString("resultInfo");
            base.optString("datum");
            // The server's resultInfo is toasted on both success and failure. optString gives an
            // empty string when it is absent.
            DHUIHelper.ShowToast(this.dialog.mActivity, resultInfo);
            if (resultCode == 10000) {
                DHLogger.d("431002::SDK_CLIENT_IDVIEW_POST_SUCC", "401", DHLogJson.Json().log("提交实名信息成功").toJson());
                // Finishing before notifying sets completed first, so onDestroy does not add a -2
                // cancel.
                IdcardDialog.finishDialog(this.dialog);
                this.dialog.listener.onSuccess(resultCode, resultInfo);
            } else {
                DHLogger.e("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败").toJson());
                this.dialog.listener.onFail(resultInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DHLogger.e("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败,返回数据异常").toJson());
            this.dialog.listener.onFail("返回数据异常");
        }

    }

    public void onFailure(Throwable ex, int strMsg, String noConnectionError) {
        super.onFailure(ex, strMsg, noConnectionError);
        DHLogger.d("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败,网络请求异常").toJson());
        this.dialog.listener.onFail("返回数据异常");
    }
}
