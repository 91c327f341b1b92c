/*
 * Runs the account-and-password screen in one of two modes: plain login, or binding a guest
 * account when a guest id and token were passed. onCreate reads the arguments, sets isBind from
 * whether the guest id is empty, and looks up the host activity's listener interfaces. initViews
 * then builds the form, labels and register link for that mode. Tapping the main button checks the
 * agreement box and the inputs, may run a security check, and then asks LoginService to log in or
 * bind with loginCallback. loginCallback closes the loading dialog, logs the outcome and hands the
 * response to LoginService together with the login or link listener.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AccountEditText;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.ui.widget.PasswordEditText;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.util.SecurityCheckHelper;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.sdk.DALVADEXPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {
	
	private View view;
	
	private Button loginButton;
	private AccountEditText accountEdit;
	private PasswordEditText passwordEdit;
	AgreementTextView agreementView;
	
	private TextView registerView;
	
	/**
	 * This flag is true only when a non-empty guest id came in the arguments. It chooses bind over
	 * login in initViews, onClick and loginCallback.
	 */
	private boolean isBind = false;
	
	private String guestId = "";
	private String token = "";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public AccountLoginFragment() {
	}
	
	/**
	 * The account lands in the static rememberedAccount field through onCreate, shared by every
	 * instance.
	 */
	public static AccountLoginFragment newInstance(final String account) {
		final AccountLoginFragment fragment = new AccountLoginFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("account", account);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * This factory is for binding: a non-empty guestid switches the fragment into bind mode in
	 * onCreate.
	 */
	public static AccountLoginFragment newInstance(final String guestid, final String token) {
		final AccountLoginFragment fragment = new AccountLoginFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("guestid", guestid);
		bundle.putString("token", token);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing keys default to empty strings. A fragment built by the one-argument newInstance
		// therefore has an empty guestId and token and isBind false, and a bind-mode fragment has
		// an empty remembered account.
		guestId = args.getString("guestid", "");
		token = args.getString("token", "");
		if (TextUtils.isEmpty(guestId)) {
			isBind = false;
		} else {
			isBind = true;
		}
		rememberedAccount = args.getString("account", "");
		Log.d("account:" + rememberedAccount);
		loadingDialog = new LoadingDialog(mActivity);
		// The listeners come from the hosting activity. initViews calls callBackListener right
		// away, so this lookup must happen before the view is built.
		callBackListener = getActivityCallback(CallBackListener.class);
		loginListener = getActivityCallback(LoginListener.class);
		linkListener = getActivityCallback(LinkListener.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("onCreateView");
		View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_account_login_fragment", mActivity), container, false);
		initViews(view);
		return view;
	}
	
	private LoadingDialog loadingDialog;
	
	private void initViews(View containerView) {
		callBackListener.onChangeView(1);
		
		registerView = containerView.findViewById(ResourceHelper.getIdRes("dalvadex_tv_btn_register", mContext));
		registerView.setOnClickListener(this);
		containerView.findViewById(ResourceHelper.getIdRes("dalvadex_tv_btn_forget_pwd", mContext)).setOnClickListener(this);
		
		loginButton = containerView.findViewById(ResourceHelper.getIdRes("dalvadex_btn_login", mContext));
		loginButton.setOnClickListener(this);
		
		// When registration is closed, the register link and its divider are hidden and the
		// remaining extra row is aligned right.
		if (ServerUrls.isRegOpen()) {
			registerView.setVisibility(View.VISIBLE);
			containerView.findViewById(ResourceHelper.getIdRes("dalvadex_extra_layer_line", mContext)).setVisibility(View.VISIBLE);
		} else {
			registerView.setVisibility(View.GONE);
			containerView.findViewById(ResourceHelper.getIdRes("dalvadex_extra_layer_line", mContext)).setVisibility(View.GONE);
			((LinearLayout)containerView.findViewById(ResourceHelper.getIdRes("dalvadex_extra_layer", mContext))).setGravity(Gravity.RIGHT);
		}
		
		agreementView = containerView.findViewById(ResourceHelper.getIdRes("dalvadex_login_atv", mContext));
		// In bind mode the agreement box is hidden but checked, so the agreement check in onClick
		// passes without any user action.
		if (isBind) {
			agreementView.setVisibility(View.INVISIBLE);
			agreementView.setChecked(true);
		}
		String login_agreement = "我已阅读并同意"
				+ UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)
				+ "和"
				+ UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1);
		agreementView.setText(login_agreement);
		// Taps on either agreement link in the text go to AgreementLinkListener.
		agreementView.setOnLinkClickedListener(new AgreementLinkListener(this));
		
		if (isBind) {
			loginButton.setText("绑    定");
			registerView.setText("注册并绑定");
		} else {
			loginButton.setText("登    录");
			registerView.setText("注册账号");
		}
		
		accountEdit = containerView.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name", mContext));
		Log.d("dalvadex_edittext_name:" + accountEdit.getText());
		Log.d("set accout " + rememberedAccount);
		// The account is prefilled before the text listeners are attached, so this setText does
		// not reach updateButtonState; the explicit call at the end covers it.
		accountEdit.setText(rememberedAccount);
		passwordEdit = containerView.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_pwd", mContext));
		accountEdit.setEditTextChangedListener(new AccountTextListener(this));
		
		passwordEdit.setEditTextChangedListener(new PasswordTextListener(this));
		
		updateButtonState();
	}
	
	/**
	 * The button is enabled once the trimmed password has at least 6 characters and the trimmed
	 * account at least 3. For example, "abc" with "123456" enables it. "ab" with "123456", or
	 * "abc" with "12345", leaves it unclickable with the fail background.
	 */
	final void updateButtonState() {
		if (passwordEdit.getText().toString().trim().length() >= 6 && accountEdit.getText().toString().trim().length() >= 3) {
			loginButton.setClickable(true);
			loginButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", mActivity));
		} else {
			loginButton.setClickable(false);
			loginButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", mActivity));
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalysisUtils.getInstance("pg_account", "").trackPage(mActivity);
		// On each resume, while a remembered account exists, the account field is rewritten,
		// replacing whatever was typed before the pause.
		if (rememberedAccount.length() > 0 && accountEdit != null) {
			Log.d("dalvadex_edittext_name:" + accountEdit.getText());
			accountEdit.setText(rememberedAccount);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * This field is static and public, so the value outlives the fragment and other classes can
	 * read it; onCreate overwrites it for each new instance.
	 */
	public static String rememberedAccount = "";
	
	private DHHttpCallBack<String> loginCallback = new DHHttpCallBack<String>() {
		
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The loading dialog opened in onClick's MessageListener is closed on both outcomes
			// before any listener runs.
			loadingDialog.dismissDialog();
			// Which of the two branches runs depends on isBind. In login mode, the failure is also
			// reported to DHLogger with the error number and message.
			if (!isBind && loginListener != null) {
				loginListener.onLoginFail("网络异常");
				DHLogger.e("430075::SDK_CLIENT_ACCOUNTPWD_SERVER_FAIL", "401", DHLogJson.Json().log("")
						.data("error_code", String.valueOf(errorNo))
						.data("error_msg", strMsg)
						.toJson());
			}
			if (isBind && linkListener != null) {
				linkListener.onFail("网络异常");
			}
		}
		
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			loadingDialog.dismissDialog();
			if (!isBind && loginListener != null) {
				try {
					int resultCode = new JSONObject(response).optInt("resultCode");
					// Codes 10000, 11035 and 11004 count as success for logging and tell the host
					// to finish. Any other code, or a response that is not valid JSON, is logged
					// as a failure.
					if (resultCode == 10000
							|| resultCode == 11035
							|| resultCode == 11004){
						DHLogger.d("430074::SDK_CLIENT_ACCOUNTPWD_SERVER_SUC", "401", DHLogJson.Json()
								.log("")
								.toJson());
						callBackListener.onFinish(false);
					}else {
						DHLogger.e("430075::SDK_CLIENT_ACCOUNTPWD_SERVER_FAIL", "401", DHLogJson.Json()
								.log("")
								.data("error_code", String.valueOf(resultCode))
								.data("error_msg", response)
								.toJson());
					}
				} catch (Exception e) {
					DHLogger.e("430075::SDK_CLIENT_ACCOUNTPWD_SERVER_FAIL", "401", DHLogJson.Json()
							.log("")
							.data("error_msg", response)
							.toJson());
				}
				
				// handleLoginResult receives the raw response in every login-mode case, including
				// failure codes and unparseable JSON, so LoginService decides what loginListener
				// hears.
				LoginService.getInstance().handleLoginResult(mActivity, response, loginListener);
			} else {
				Log.e("loginListener is Null");
			}
			if (isBind && linkListener != null) {
				JSONObject object;
				try {
					object = new JSONObject(response);
					int resultCode = object.optInt("resultCode");
					// In bind mode only 10000 finishes the host. handleLinkResult still gets every
					// response that parses, while malformed JSON goes straight to
					// linkListener.onFail.
					if (resultCode == 10000) {
						callBackListener.onFinish(false);
					}
					LoginService.getInstance().handleLinkResult(mActivity, response, linkListener);
				} catch (JSONException e) {
					e.printStackTrace();
					linkListener.onFail("绑定返回数据异常");
				}
			} else {
				Log.e("linkListener is Null");
			}
			
		}
	};
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Register hands over the typed account. In bind mode it also passes the guest id and
		// token, and otherwise empty strings.
		if (viewId == ResourceHelper.getIdRes("dalvadex_tv_btn_register", mContext)) {
			if (isBind) {
				//绑定页面注册跳转
				callBackListener
						.onReplaceFragment(RegisterFragment.newInstance(accountEdit.getText().toString().trim(), guestId, token), true);
			} else {
				callBackListener.onReplaceFragment(RegisterFragment.newInstance(accountEdit.getText().toString().trim(), "", ""), true);
			}
		} else if (viewId == ResourceHelper.getIdRes("dalvadex_tv_btn_forget_pwd", mContext)) {
			DHLogger.d("430076::SDK_CLIENT_ACCOUNTPWD_CLICK_FORGET_PWD", "401", DHLogJson.Json()
					.log("")
					.toJson());
			callBackListener.onReplaceFragment(ChangePwdFragment.newInstance(accountEdit.getText().toString().trim()), true);
		} else if (viewId == ResourceHelper.getIdRes("dalvadex_btn_login", mContext)) {
			// The checks run in order, and the first one that fails stops the click: agreement,
			// empty account, empty password, password shorter than 6 characters, then the
			// fast-click filter.
			if (!agreementView.isChecked()) {
				agreementView.showDialog(view, mActivity);
				return;
			}
			String account = accountEdit.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
                DHUIHelper.ShowToast(mContext, "账号/手机号不能为空");
				return;
			}
			String password = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
                DHUIHelper.ShowToast(mContext, "密码不能为空");
				return;
			}
			if (password.length() < 6) {
                DHUIHelper.ShowToast(mContext, "密码不能少于6位");
				return;
			}
			if (ViewClickFilter.isFastClick(view)) {
                DHUIHelper.ShowToast(mContext, "操作频繁，稍后再试");
				return;
			}
			DHLogger.d("430039::SDK_CLIENT_ACCOUNTPWD_CLICK_LOGIN", "401", DHLogJson.Json()
					.log("")
					.toJson());
			LoginService loginService = LoginService.getInstance();
			// The request is wrapped in a MessageListener so the same code runs both after a
			// security check and directly when no check is needed. The account and password are
			// captured as locals.
			MessageListener listener = new MessageListener() {
				
				@Override
				public void onSuccess(int code, String msg) {
					// The dialog shown here is closed by loginCallback on both success and
					// failure.
					loadingDialog.showDialog();
					if (isBind) {
						LoginService.getInstance().bindAccount(DALVADEXPlatform.getInstance()
								.getActivity(), guestId, token, account, password, loginCallback);
					} else {
						//账号密码登录逻辑
						LoginService.getInstance()
								.loginWithPassword(
										DALVADEXPlatform.getInstance().getActivity(),
										account,
										password,
										loginCallback);
					}
					
				}
				
				@Override
				public void onFail(String msg) {
				}
			};
			// When SecurityCheckHelper asks for a check on this account, the request waits for
			// LoginService.checkSecurity to call the listener. Otherwise onSuccess runs at once
			// with code 0.
			if (SecurityCheckHelper.getInstance().needCheck(account)) {
				loginService.checkSecurity(mContext, listener);
				return;
			}
			Log.d("check, skips, passed");
			listener.onSuccess(0, "skips, passed");
		}
	}
	
	private LoginListener loginListener;
	private LinkListener linkListener;
	private CallBackListener callBackListener;

	private static class AgreementLinkListener implements AgreementTextView.OnLinkClickedListener {
		private AccountLoginFragment me;

		AgreementLinkListener(AccountLoginFragment me) {
			this.me = me;
		}

		@Override
		public void onLinkClicked(String url) {
			// A clicked agreement link is opened through the agreement view, using the fragment's
			// activity.
			me.agreementView.showPage(url, me.mActivity);
		}
	}

	/**
	 * Both text listeners re-run updateButtonState, so the button follows each edit of either
	 * field.
	 */
	private static class AccountTextListener implements EditTextChangedListener {
		private AccountLoginFragment fragment;
		AccountTextListener(AccountLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onEditTextChanged() {
			fragment.updateButtonState();
		}
	}

	private static class PasswordTextListener implements EditTextChangedListener {
		private AccountLoginFragment fragment;
		PasswordTextListener(AccountLoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onEditTextChanged() {
			fragment.updateButtonState();
		}
	}
}
