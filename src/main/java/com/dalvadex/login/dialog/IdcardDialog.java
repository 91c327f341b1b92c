/*
 * Shows a modal real-name verification form that collects a name and an ID number, checks them
 * locally and posts them to the passport server. onCreateView wires the views to small static
 * listener classes, each holding the dialog and reaching its members through package-level static
 * helpers. Text watchers keep the commit button enabled only while both fields look filled. A
 * commit validates the format and, for holders under 18, first asks for confirmation through
 * NoticeDialog before posting. Every outcome (cancel, account switch, server success or failure)
 * is reported through the MessageListener. The completed flag makes sure onDestroy reports a
 * cancel only when no other exit already ran.
 */
package com.dalvadex.login.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.PrivacyPolicyTipsDialog;
import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.MessageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcardDialog extends BaseDialogFragment {

    /**
     * Receives every outcome: -2 for cancel, -1 for account switch, the server result code on
     * success, and onFail with a message on any server or network error. The click handlers and
     * the HTTP callback call it without a null check, so setMessageListener must be called before
     * the dialog is shown.
     */
    MessageListener listener;
    /**
     * Set by finishDialog and closeDialog just before dismissing. It tells onDestroy that the
     * outcome has already been reported.
     */
    boolean completed = false;

    String token;
    String userId;
    EditText idcardEdit;
    EditText nameEdit;
    private AgreementTextView agreementView;
    private Button commitButton;

    public IdcardDialog() {
    }

    /**
     * Token and user id travel in the fragment arguments, so onCreate can read them back after the
     * fragment is recreated. Both are sent unchanged with the submit request.
     */
    public static IdcardDialog newInstance(String token,String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("token",token);
        bundle.putString("userid",userId);
        IdcardDialog instance = new IdcardDialog();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.token = bundle.getString("token");
            this.userId = bundle.getString("userid");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any dismissal that did not pass through finishDialog or closeDialog counts as a cancel
        // and is reported as code -2. Exceptions are only logged, so a failing listener cannot
        // break fragment teardown.
        try {
            if(!completed && listener != null) {
                Log.d("非正常关闭认证");
                DHLogger.e("431004::SDK_CLIENT_IDVIEW_CANCEL","401", DHLogJson.Json().log("取消实名认证").toJson());

                listener.onSuccess(-2, "取消验证");
            }
        } catch (Throwable ex) {
            Log.e("IdcardDialog onDestroy exception:"+ ex.toString());
        }
    }

    // Static helpers used by the listener classes of this dialog
    static void finishDialog(IdcardDialog dialog) {
        // The flag is set before dismiss so that the onDestroy this triggers sees completed ==
        // true and does not send a second -2 cancel after the real outcome.
        dialog.completed = true;
        dialog.dismiss();
    }

    private void closeDialog() {
        completed = true;
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_dialog_idcard",mActivity), container, false);

        // Neither the back key nor an outside touch closes the dialog. The only exits are the
        // close icon, the switch-account link and a successful submit.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The window is pinned to an always-visible soft keyboard, and the alternate-IME focus
            // flag is cleared on the window, so the keyboard can open for the two text fields.
            wlp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//重新设置属性
            window.setAttributes(wlp);
            window.setDimAmount(0.2f);//遮罩层透明度，1为黑色遮罩层
        }

        this.idcardEdit = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_idcard",mActivity));
        this.nameEdit = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name",mActivity));
        agreementView = view.findViewById(ResourceHelper.getIdRes("dalvadex_textview_activation",mActivity));
        String text = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》的要求，网络游戏用户必须进行有效的实名认证，方可体验游戏服务。";
        agreementView.setTextColor("#808080");
        agreementView.setTextSize(10);
        agreementView.setClickTextColor("#f68900");
        agreementView.hideCheckBox();
        agreementView.setText(text,false);
        agreementView.setOnLinkClickedListener(new AgreementLinkListener(this));


        // The back arrow in the shared layout is hidden here, so the user cannot go back.
        view.findViewById(ResourceHelper.getIdRes("dalvadex_back_img_button",mActivity)).setVisibility(View.GONE);

        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close",mActivity)).setOnClickListener(new CloseClickListener(this));

        view.findViewById(ResourceHelper.getIdRes("dalvadex_tv_btn_change",mActivity)).setOnClickListener(new SwitchAccountClickListener(this));

        this.commitButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_commit",mActivity));
        this.commitButton.setOnClickListener(new CommitClickListener(this));

        nameEdit.addTextChangedListener(new NameWatcher(this));
        idcardEdit.addTextChangedListener(new IdcardWatcher(this));

        // Runs once with whatever the fields hold at inflation, so the button starts disabled
        // while they are empty. After that the watchers keep it in sync.
        checkInputs();

        AnalysisUtils.getInstance("pg_name", "").trackPage(mActivity);
        DHLogger.d("431000::SDK_CLIENT_IDVIEW_OPEN","401",DHLogJson.Json().log("open idcard dialog").toJson());

        return view;
    }

    /**
     * Performs the same view lookup and listener wiring as onCreateView, including the initial
     * checkInputs call, on an already inflated dialog layout.
     */
    private void initViews(View view) {
        this.idcardEdit = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_idcard",mActivity));
        this.nameEdit = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name",mActivity));
        agreementView = view.findViewById(ResourceHelper.getIdRes("dalvadex_textview_activation",mActivity));
        String text = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》的要求，网络游戏用户必须进行有效的实名认证，方可体验游戏服务。";
        agreementView.setTextColor("#808080");
        agreementView.setTextSize(10);
        agreementView.setClickTextColor("#f68900");
        agreementView.hideCheckBox();
        agreementView.setText(text,false);
        agreementView.setOnLinkClickedListener(new AgreementLinkListener(this));

        view.findViewById(ResourceHelper.getIdRes("dalvadex_back_img_button",mActivity)).setVisibility(View.GONE);

        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close",mActivity)).setOnClickListener(new CloseClickListener(this));

        view.findViewById(ResourceHelper.getIdRes("dalvadex_tv_btn_change",mActivity)).setOnClickListener(new SwitchAccountClickListener(this));

        this.commitButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_commit",mActivity));
        this.commitButton.setOnClickListener(new CommitClickListener(this));

        nameEdit.addTextChangedListener(new NameWatcher(this));
        idcardEdit.addTextChangedListener(new IdcardWatcher(this));

        checkInputs();
    }

    /**
     * Only a rough gate for the button. A 15-character number enables it, but only the
     * 18-character pattern in isValidIdCard passes when committing.
     */
    final void checkInputs() {
        String ic = this.idcardEdit.getText().toString().trim();
        String name = this.nameEdit.getText().toString().trim();

        // For example, name "A" with 14 ID characters leaves the button disabled. Typing a 15th
        // character enables it. A name of only spaces trims to empty and keeps it disabled.
        if (name.length() > 0 && ic.length() >= 15) {
            setCommitEnabled(true);
        } else {
            setCommitEnabled(false);
        }
    }

    /**
     * These package-level statics are how the listener classes below reach the private members.
     */
    static void updateCommitButton(IdcardDialog dialog, boolean enabled) {
        dialog.setCommitEnabled(enabled);
    }

    private void setCommitEnabled(boolean ok) {
        if (ok) {
            this.commitButton.setEnabled(true);
        } else {
            this.commitButton.setEnabled(false);
        }
    }

    /**
     * The dialog argument is not used. The helper exists so the listener classes have a
     * package-level entry point.
     */
    static boolean checkAdult(IdcardDialog dialog, String idCard) {
        return isAdult(idCard);
    }

    // True when the 18th birthday taken from the ID number has already passed
    private static boolean isAdult(String idc) {
        // Expects the 18-character layout already checked by isValidIdCard. Characters 6–9 hold
        // the birth year and 10–13 the month and day, so a shorter string would throw here.
        int y = Integer.parseInt(idc.substring(6, 10));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        try {
            // Adds 18 to the birth year and keeps the birth month-day. A holder born in year Y is
            // an adult once the current time is past the start of (Y+18)MMdd, so the 18th birthday
            // itself still counts as under age.
            Date d = sdf.parse(String.valueOf(y + 18) + idc.substring(10, 14));
            return (new Date()).after(d);

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable date counts as not adult, which sends the commit through the
            // NoticeDialog confirmation instead of posting directly.
            return false;
        }

    }

    static void postIdcard(IdcardDialog dialog, String acName, String acCard) {
        dialog.submitIdcard(acName, acCard);
    }

    private void submitIdcard(final String acName, final String acCard) {
        DHLogger.d("431001::SDK_CLIENT_IDVIEW_POST","401",DHLogJson.Json().log("提交实名信息").toJson());
        setCommitEnabled(true);
        SubmitCallBack callBack = new SubmitCallBack(this, mActivity, true);
        // Logs only whether a cached session id exists, masking its value.
        Log.d("session_id:" + (TextUtils.isEmpty(CacheManager.getString("session_id")) ? "empty" : "***"));
        String url = ServerUrls.getPassportUrl(mActivity) + "/Native/AjaxRegSDKHandler.ashx";
        // Sent as form fields to the passport handler with action "idcard". The response is
        // handled by SubmitCallBack.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "idcard");
        params.put("appid", "" + LoginService.getAppId(mActivity));
        params.put("acName", acName);
        params.put("acCard", acCard);
        params.put("userid", userId);
        params.put("token", token);
        DHHttpUtils.post(mActivity, url, params, callBack);
    }

    static boolean checkIdCardFormat(IdcardDialog dialog, String idCard) {
        return isValidIdCard(idCard);
    }

    private static boolean isValidIdCard(String idcard) {
        // Accepts only 18 characters: a non-zero first digit, five more digits, a 19xx or 20xx
        // year, month 01–12, day 01–31, three digits and a final digit or uppercase X. The day is
        // not checked against the month.
        String cardReg = "^[1-9]\\d{5}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[1-2]\\d|3[0-1])\\d{3}(\\d|X)$";
        return Pattern.compile(cardReg).matcher(idcard).matches();
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a link of the real-name dialog's text over the dialog (its agreement view is private, so
     * this does what AgreementTextView.showPage does).
     */
    private static class AgreementLinkListener implements AgreementTextView.OnLinkClickedListener {
        private IdcardDialog me;

        AgreementLinkListener(IdcardDialog me) {
            this.me = me;
        }

        @Override
        public void onLinkClicked(String url) {
            // Shows the clicked link in a separate dialog and leaves this one open underneath.
            PrivacyPolicyTipsDialog.newInstance(url).showDialog(me.mActivity, "PrivacyPolicyTipsDialog");
        }
    }

    private static class CloseClickListener implements View.OnClickListener {
        private IdcardDialog dialog;

        CloseClickListener(IdcardDialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            // Marks the dialog completed before reporting -2, so onDestroy does not repeat the
            // cancel.
            IdcardDialog.finishDialog(this.dialog);
            DHLogger.e("431004::SDK_CLIENT_IDVIEW_CANCEL", "401", DHLogJson.Json().log("取消实名认证").toJson());
            this.dialog.listener.onSuccess(-2, "取消验证");
        }
    }

    private static class SwitchAccountClickListener implements View.OnClickListener {
        private IdcardDialog dialog;

        SwitchAccountClickListener(IdcardDialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            // Reports -1 so the caller can start an account switch. The order is the same as in
            // CloseClickListener.
            IdcardDialog.finishDialog(this.dialog);
            AnalysisUtils.getInstance("pg_name", "btn_name_switch", "").trackButton(this.dialog.mActivity);
            DHLogger.e("431005::SDK_CLIENT_IDVIEW_SWITCH", "401", DHLogJson.Json().log("取消实名认证").toJson());
            this.dialog.listener.onSuccess(-1, "主动切换账号");
        }
    }

    private static class CommitClickListener implements View.OnClickListener {
        private IdcardDialog dialog;

        CommitClickListener(IdcardDialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            // The button is disabled during the check. It is re-enabled only when ifAsync reports
            // that no request or confirmation is pending.
            IdcardDialog.updateCommitButton(this.dialog, false);
            if (this.ifAsync(view)) {
                Log.d("wait");
            } else {
                IdcardDialog.updateCommitButton(this.dialog, true);
            }

        }

        /**
         * Returns true when a request was posted or a confirmation dialog is pending, and false
         * when the click was filtered out or the input was rejected with a toast.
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
                    Toast.makeText(this.dialog.mActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // Uppercasing lets a typed lowercase x pass the final-character rule of the
                    // pattern.
                    final String acCard = this.dialog.idcardEdit.getText().toString().trim().toUpperCase();
                    if (!IdcardDialog.checkIdCardFormat(this.dialog, acCard)) {
                        Log.d("身份证不合法:" + acCard);
                        Toast.makeText(this.dialog.mActivity, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (!IdcardDialog.checkAdult(this.dialog, acCard)) {
                        // Holders under 18 must confirm before submitting. The empty content
                        // leaves the message view with its layout text.
                        NoticeDialog dialog = NoticeDialog.newInstance("");
                        dialog.setMessageListener(new MessageListener() {
                            public void onSuccess(int code, String message) {
                                // Called from NoticeDialog's left button, which goes on with the
                                // same trimmed name and ID.
                                IdcardDialog.postIdcard(CommitClickListener.this.dialog, acName, acCard);
                            }

                            public void onFail(String errorMessage) {
                                // Called from the right button. Nothing is sent, and the commit
                                // button is re-enabled for another try.
                                IdcardDialog.updateCommitButton(CommitClickListener.this.dialog, true);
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

    private static class NameWatcher implements TextWatcher {
        private IdcardDialog dialog;

        NameWatcher(IdcardDialog dialog) {
            this.dialog = dialog;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            this.dialog.checkInputs();
        }
    }

    private static class IdcardWatcher implements TextWatcher {
        private IdcardDialog dialog;

        IdcardWatcher(IdcardDialog dialog) {
            this.dialog = dialog;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            this.dialog.checkInputs();
            // Keeps the field at 18 characters. setText fires this watcher again, but the second
            // pass sees exactly 18 and stops. The cursor is moved to the end after the cut.
            if (this.dialog.idcardEdit.getText().toString().length() > 18) {
                this.dialog.idcardEdit.setText(this.dialog.idcardEdit.getText().toString().substring(0, 18));
                this.dialog.idcardEdit.setSelection(18);
            }

        }
    }

    private static class SubmitCallBack extends DHHttpCallBack<String> {
        private IdcardDialog dialog;

        SubmitCallBack(IdcardDialog dialog, Context context, boolean isShow) {
            // Passes true to the base callback. The constructor then calls onStart itself, right
            // when the callback is created.
            super(context, true);
            this.dialog = dialog;
            this.onStart();
        }

        public void onSuccess(String result) {
            super.onSuccess(result);

            try {
                JSONObject base = new JSONObject(result);
                // optInt returns 0 when resultCode is missing, so such a response takes the
                // failure branch.
                int resultCode = base.optInt("resultCode");
                String resultInfo = base.optString("resultInfo");
                base.optString("datum");
                // The server's resultInfo is shown as a toast on success and on failure alike.
                DHUIHelper.ShowToast(this.dialog.mActivity, resultInfo);
                // 10000 is the only code treated as accepted. The dialog closes as completed, then
                // the listener gets that code and message.
                if (resultCode == 10000) {
                    DHLogger.d("431002::SDK_CLIENT_IDVIEW_POST_SUCC", "401", DHLogJson.Json().log("提交实名信息成功").toJson());
                    IdcardDialog.finishDialog(this.dialog);
                    this.dialog.listener.onSuccess(resultCode, resultInfo);
                } else {
                    DHLogger.e("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败").toJson());
                    // On failure the dialog stays open, so the user can correct the input. Only
                    // the listener is told.
                    this.dialog.listener.onFail(resultInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DHLogger.e("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败,返回数据异常").toJson());
                // A body that is not a JSON object is reported with the same onFail path as a
                // rejected submission.
                this.dialog.listener.onFail("返回数据异常");
            }

        }

        public void onFailure(Throwable ex, int strMsg, String noConnectionError) {
            super.onFailure(ex, strMsg, noConnectionError);
            // Network failures are logged at debug level, unlike the server-rejection branch, and
            // reach the listener with the same message as a malformed response.
            DHLogger.d("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败,网络请求异常").toJson());
            this.dialog.listener.onFail("返回数据异常");
        }
    }
}
