/*
 * Inflates dh_dialog_activation_code, logs a start event and wires two buttons. Close logs a
 * cancel and dismisses before notifying. Commit trims the typed code and passes it to submit,
 * which sends the account id of the LoginReturn from newInstance, together with the code, through
 * LoginService.activateAccount. A reply with resultCode 10000 logs success and dismisses. Any
 * other reply logs the raw JSON and shows a toast, and a network failure shows the
 * connection-failed notice. In both of those cases the dialog stays open, so the user can retry.
 */
package com.dh.platform.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.login.account.LoginService;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.platform.entities.LoginReturn;

import org.json.JSONObject;

/**
 * Asks for the activation code of an account that the server has not activated yet, and submits
 * it. The callback hears onSuccess once the server accepts the code, onFail when the user closes.
 */
public class ActivationCodeDialog extends BaseDialogFragment {
    /**
     * Set only through newInstance; when it is null, submit sends an empty account id.
     */
    private LoginReturn login;
    /**
     * May stay null; every use checks it first, so without a callback the outcomes are only
     * logged.
     */
    private DialogCallBack dialogCallBack;

    public static ActivationCodeDialog newInstance(LoginReturn login) {
        ActivationCodeDialog dialog = new ActivationCodeDialog();
        dialog.login = login;
        return dialog;
    }

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DHLogger.d("600100::SDK_CLIENT_ACTIVATION_START", "401", DHLogJson.Json().log("").toJson());
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_activation_code", mActivity), container, false);
        final EditText input = view.findViewById(DHResourceUtils.getId("dh_activation_code_input", mActivity));
        view.findViewById(DHResourceUtils.getId("dh_activation_code_close", mActivity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DHLogger.d("600101::SDK_CLIENT_ACTIVATION_CANCEL", "401", DHLogJson.Json().log("").toJson());
                // Dismissed before onFail runs, so the listener sees a dialog that is already
                // closing.
                dismissDialog();
                if (dialogCallBack != null) {
                    dialogCallBack.onFail();
                }
            }
        });
        view.findViewById(DHResourceUtils.getId("dh_activation_code_commit", mActivity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that a code made only of spaces counts as empty and is not sent.
                submit(input.getText().toString().trim());
            }
        });
        return view;
    }

    private void submit(String code) {
        // Empty input does nothing: no request is sent and no message is shown.
        if (code.isEmpty()) {
            return;
        }
        String accountId = login == null ? "" : login.getAccountid();
        LoginService.getInstance().activateAccount(mActivity, accountId, code, new DHHttpCallBack<String>(mActivity, true) {
            {
                // Runs in the instance initializer, so onStart fires when the callback is built,
                // before activateAccount is even called.
                onStart();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                JSONObject result = DHJsonUtils.fromJson(json);
                // Only resultCode 10000 counts as activated. Unparsable JSON or any other code
                // falls to the else branch; for example, 10001 shows that reply's resultInfo.
                if (result != null && result.optInt("resultCode") == 10000) {
                    DHLogger.d("600200::SDK_CLIENT_ACTIVATION_SUCCESS", "401", DHLogJson.Json().log("").toJson());
                    dismissDialog();
                    if (dialogCallBack != null) {
                        dialogCallBack.onSuccess();
                    }
                } else {
                    DHLogger.e("600300::SDK_CLIENT_ACTIVATION_FAIL", "401", DHLogJson.Json().log(json).toJson());
                    // When the reply is not JSON, the raw reply text itself is shown.
                    DHUIHelper.ShowToast(mActivity, result == null ? json : result.optString("resultInfo"));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure leaves the dialog open and calls neither callback method.
                DHUIHelper.showConnectionFailed(mActivity, strMsg);
            }
        });
    }

    public interface DialogCallBack {
        void onSuccess();

        void onFail();
    }
}
