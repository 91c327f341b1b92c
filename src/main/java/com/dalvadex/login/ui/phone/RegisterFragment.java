/*
 * Runs the email registration screen: the account, guest id and token come in through the argument
 * bundle, and the registration form is posted to the passport server. Edits to either field and
 * changes to the agreement checkbox all recompute whether the register button is clickable. A
 * click is validated, filtered for rapid repeats and then held until LoginService.checkSecurity
 * reports success. On that success SecurityCheckListener posts the form and RegisterCallBack reads
 * the reply. With a guest id present, a successful registration is then bound to the guest
 * account, and BindAccountCallBack hands that reply to LoginService.handleLoginResult.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.ui.widget.AccountEditText;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.PasswordEditText;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private Button registerButton;

	private AccountEditText accountEditText;
	private PasswordEditText passwordEditText;

	/**
	 * Prefills the account field. guestId and token are passed unchanged to bindAccount, and an
	 * empty guestId means there is no guest to bind after registration.
	 */
	private String account = "";
	String guestId = "";
	String token = "";
	/**
	 * Taken from the host activity in onCreate and called without a null check in onCreateView and
	 * in the reply callbacks, so the host must supply it.
	 */
	CallBackListener callBackListener;
	private View view;

	AgreementTextView agreementTextView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public RegisterFragment() {
	}

	/**
	 * The keys written here must match the ones onCreate reads. onCreate reads the bundle without
	 * a null check, so the fragment has to be created through this method rather than the bare
	 * constructor.
	 */
	public static RegisterFragment newInstance(String account, String guestid, String token) {
		RegisterFragment fragment = new RegisterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("guestid", guestid);
		bundle.putString("token", token);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		account = bundle.getString("account");
		guestId = bundle.getString("guestid");
		token = bundle.getString("token");
		// Both listeners are fetched before any view exists, so the view setup and the network
		// callbacks can rely on them.
		callBackListener = getActivityCallback(CallBackListener.class);
		loginListener = getActivityCallback(LoginListener.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d("onCreateView");
		// Layouts, ids and drawables are looked up by name at runtime through ResourceHelper
		// rather than through R constants.
		View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_register_fragment", mContext), container, false);
		// Tells the host that view index 1 is now showing.
		callBackListener.onChangeView(1);
		registerButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_register", mContext));
		registerButton.setOnClickListener(this);

		accountEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name", mContext));
		passwordEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_pwd", mContext));
		accountEditText.setText(account);

		accountEditText.setHint("请使用邮箱注册");
		passwordEditText.setHint("6-20位数字字母组合");

		agreementTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));

		// The agreement text wraps the two link spans at indices 0 and 1 in quotes. Clicking a
		// link opens it through AgreementLinkListener, which calls showPage.
		String agreed = "我已阅读并同意  " + "“" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "”" + "和 " + "“"
				+ UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "”";
		agreementTextView.setText(agreed);

		agreementTextView.setOnLinkClickedListener(new AgreementLinkListener(this));

		agreementTextView.setMessageListener(new AgreementCheckListener(this));

		accountEditText.setEditTextChangedListener(new AccountTextListener(this));
		passwordEditText.setEditTextChangedListener(new PasswordTextListener(this));

		// Sets the initial state, so a prefilled account alone still leaves the button
		// unclickable.
		updateButtonState();
		return view;
	}

	/**
	 * Repeats the same wiring as onCreateView, applied to a view passed in by the caller.
	 */
	private void bindViews(View view) {
		callBackListener.onChangeView(1);
		registerButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_register", mContext));
		registerButton.setOnClickListener(this);

		accountEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name", mContext));
		passwordEditText = view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_pwd", mContext));
		accountEditText.setText(account);

		accountEditText.setHint("请使用邮箱注册");
		passwordEditText.setHint("6-20位数字字母组合");

		agreementTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));

		String agreed = "我已阅读并同意  " + "“" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "”" + "和 " + "“"
				+ UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "”";
		agreementTextView.setText(agreed);

		agreementTextView.setOnLinkClickedListener(new AgreementLinkListener(this));

		agreementTextView.setMessageListener(new AgreementCheckListener(this));

		accountEditText.setEditTextChangedListener(new AccountTextListener(this));
		passwordEditText.setEditTextChangedListener(new PasswordTextListener(this));

		updateButtonState();
	}

	/**
	 * The button becomes clickable only when the trimmed password has at least 6 characters, the
	 * trimmed account has at least 3 and the agreement box is checked. For example, "abc" with
	 * "12345" stays unclickable because the password has only 5 characters. The state is shown
	 * only by swapping the background drawable.
	 */
	final void updateButtonState() {
		String name = accountEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		// Logs only the lengths and the checkbox state, never the text itself.
		Log.d("name:" + name.length() + "|pwd:" + pwd.length() + "|isChecked:" + agreementTextView.isChecked());
		if (passwordEditText.getText().toString().trim().length() >= 6 && accountEditText.getText().toString().trim().length() >= 3 && agreementTextView.isChecked()) {
			registerButton.setClickable(true);
			registerButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", mActivity));
		} else {
			registerButton.setClickable(false);
			registerButton.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", mActivity));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalysisUtils.getInstance("pg_register", "").trackPage(mActivity);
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

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceHelper.getIdRes("dalvadex_btn_register", mContext)) {
			final String name = accountEditText.getText().toString().trim();
			final String pwd = passwordEditText.getText().toString().trim();

			// These checks run in order, so only the first failing one shows a toast. Length
			// limits are not checked here; only emptiness and agreement are.
			if (DHTextUtils.isEmpty(name)) {
				DHUIHelper.ShowToast(mContext, "邮箱不能为空");
			} else if (DHTextUtils.isEmpty(pwd)) {
				DHUIHelper.ShowToast(mContext, "密码不能为空");
			} else if (!agreementTextView.isChecked()) {
				DHUIHelper.ShowToast(mContext, "请先同意用户服务协议和隐私协议");
			} else {
				// The repeat filter comes after validation, so invalid taps still show their toast
				// while rapid valid taps are dropped before a second security check starts.
				if (ViewClickFilter.isFastClick(view)) {
					Log.d("重复提交");
					return;
				}

				// Registration is sent only after the security check succeeds. The trimmed name
				// and password are captured at click time, so later edits to the fields do not
				// change the request.
				LoginService.getInstance().checkSecurity(mContext, new SecurityCheckListener(this, name, pwd));
			}

		}

	}

	LoginListener loginListener;

	/**
	 * Binds the just-registered account to the guest account identified by guestId and token.
	 * BindAccountCallBack handles the reply.
	 */
	void doRegister(String uname, String pwd) {
		LoginService.getInstance().bindAccount(mActivity, guestId, token, uname, pwd, new BindAccountCallBack(this, mActivity));
	}

	/**
	 * The nested listeners are static and reach the fragment only through the reference they are
	 * given.
	 */
	private static class AgreementLinkListener implements AgreementTextView.OnLinkClickedListener {
		private RegisterFragment me;

		AgreementLinkListener(RegisterFragment me) {
			this.me = me;
		}

		@Override
		public void onLinkClicked(String url) {
			me.agreementTextView.showPage(url, me.mActivity);
		}
	}

	/**
	 * Both outcomes recompute the button, because either one can mean the checkbox changed.
	 */
	private static class AgreementCheckListener implements MessageListener {
		private RegisterFragment me;

		AgreementCheckListener(RegisterFragment me) {
			this.me = me;
		}

		@Override
		public void onSuccess(int resultCode, String resultInfo) {
			me.updateButtonState();
		}

		@Override
		public void onFail(String resultInfo) {
			me.updateButtonState();
		}
	}

	private static class AccountTextListener implements EditTextChangedListener {
		private RegisterFragment me;

		AccountTextListener(RegisterFragment me) {
			this.me = me;
		}

		@Override
		public void onEditTextChanged() {
			me.updateButtonState();
		}
	}

	private static class PasswordTextListener implements EditTextChangedListener {
		private RegisterFragment me;

		PasswordTextListener(RegisterFragment me) {
			this.me = me;
		}

		@Override
		public void onEditTextChanged() {
			me.updateButtonState();
		}
	}

	/**
	 * Carries the validated name and password from the click to the moment the security check
	 * returns.
	 */
	private static class SecurityCheckListener implements MessageListener {

		RegisterFragment fragment;
		private final String name;
		private final String pwd;

		SecurityCheckListener(RegisterFragment fragment, String name, String pwd) {
			this.fragment = fragment;
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		public void onSuccess(int resultCode, String resultInfo) {
			// The click is counted only when the request is really going to be sent.
			AnalysisUtils.getInstance("pg_register", "btn_register", "").trackButton(fragment.mActivity);
			Activity activity = fragment.mContext;
			RegisterCallBack callBack = new RegisterCallBack(this, fragment.mContext, name, pwd);
			Log.d("session_id:" + (CacheManager.getString("session_id") != null ? "***" : "null"));
			// The handler path is appended to the passport base URL chosen for this activity, and
			// the params map is posted as the form body.
			String url = ServerUrls.getPassportUrl(activity) + "/Native/AjaxRegSDKHandler.ashx";
			ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
			params.put("action", "accountreg");
			params.put("appid", "" + LoginService.getAppId(activity));
			params.put("username", name);
			// The server expects the MD5 of the password
			params.put("userpwd", DHSecurityUtils.getMd5(pwd));
			// Sends the registration code supplied by LoginService.
			params.put("invitecode", LoginService.getRegCode(activity));
			DHHttpUtils.post(activity, url, params, callBack);
		}

		@Override
		public void onFail(String resultInfo) {

			DHUIHelper.ShowToast(fragment.mContext, resultInfo);
		}
	}

	/**
	 * Reaches the fragment through the SecurityCheckListener it holds, as me.fragment.
	 */
	private static class RegisterCallBack extends DHHttpCallBack<String> {
		private SecurityCheckListener me;

		private final String name;
		private final String pwd;

		RegisterCallBack(SecurityCheckListener me, Context context, String name, String pwd) {
			super(context);
			this.me = me;
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				JSONObject jsonObject = new JSONObject(t);
				// If resultCode is missing, optInt gives 0, so the reply falls through to the last
				// branch and only shows resultInfo.
				int resultCode = jsonObject.optInt("resultCode");
				String resultInfo = jsonObject.optString("resultInfo");
				if (resultCode == 10000) {
					DHUIHelper.ShowToast(me.fragment.mContext, "注册成功");
					// Stored in a static field on AccountLoginFragment so the login screen can
					// prefill the new account after this screen closes.
					AccountLoginFragment.rememberedAccount = name;
					// Without a guest account there is nothing to bind, so go back to login
					if (TextUtils.isEmpty(me.fragment.guestId)) {
						me.fragment.callBackListener.onBackPress();
					} else {
						me.fragment.doRegister(name, pwd);
					}
				} else if (resultCode == 12004) {
					DHUIHelper.ShowToast(me.fragment.mContext, resultInfo);
					AccountLoginFragment.rememberedAccount = name;
					me.fragment.callBackListener.onBackPress();
				} else {
					DHUIHelper.ShowToast(me.fragment.mContext, resultInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(e, -1, t);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {

			super.onFailure(t, errorNo, strMsg);
			// Every transport failure and every parse failure ends in the same generic toast.
			DHUIHelper.ShowToast(me.fragment.mActivity, "网络异常或请求超时");
		}
	}

	private static class BindAccountCallBack extends DHHttpCallBack<String> {
		private RegisterFragment me;

		BindAccountCallBack(RegisterFragment me, Context context) {
			super(context);
			this.me = me;
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			// Binding failures are reported through the login listener, not a toast. If no
			// listener exists, nothing is shown.
			if (me.loginListener != null) {
				me.loginListener.onLoginFail("网络异常");
			}
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			// The whole reply is ignored, apart from a log entry, when the host did not supply a
			// LoginListener.
			if (me.loginListener != null) {
				try {
					JSONObject jsonobj = new JSONObject(t);
					// Code 10000 first tells the host to finish with false. Parse errors are
					// swallowed here, so handleLoginResult below still receives the raw text and
					// decides the final outcome.
					if (jsonobj.optInt("resultCode") == 10000) {
						me.callBackListener.onFinish(false);
					}
				} catch (Exception e) {
				}
				LoginService.getInstance().handleLoginResult(me.mActivity, t, me.loginListener);
			} else {
				Log.e("loginListener is Null");
			}
		}
	}
}
