package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.ui.widget.AccountEditText;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.PasswordEditText;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.util.ViewClickFilter;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LoginListener;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private Button registerButton;

	private AccountEditText accountEditText;
	private PasswordEditText passwordEditText;

	private String account = "";
	String guestId = "";
	String token = "";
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

	public static RegisterFragment newInstance(String account, String guestid, String token) {
		RegisterFragment mFragment = new RegisterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("guestid", guestid);
		bundle.putString("token", token);
		mFragment.setArguments(bundle);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		account = bundle.getString("account");
		guestId = bundle.getString("guestid");
		token = bundle.getString("token");
		callBackListener = getActivityCallback(CallBackListener.class);
		loginListener = getActivityCallback(LoginListener.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d("onCreateView");
		View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_register_fragment", mContext), container, false);
		callBackListener.onChangeView(1);
		registerButton = (Button) view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_register", mContext));
		registerButton.setOnClickListener(this);

		accountEditText = (AccountEditText) view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name", mContext));
		passwordEditText = (PasswordEditText) view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_pwd", mContext));
		accountEditText.setText(account);

		accountEditText.setHint("请使用邮箱注册");
		passwordEditText.setHint("6-20位数字字母组合");

		agreementTextView = (AgreementTextView) view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));

		String agreed = "我已阅读并同意  " + "“" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "”" + "和 " + "“"
				+ UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "”";
		agreementTextView.setText(agreed);

		agreementTextView.setOnLinkClickedListener(new RegisterFragment$1(this));

		agreementTextView.setMessageListener(new RegisterFragment$2(this));

		accountEditText.setEditTextChangedListener(new RegisterFragment$3(this));
		passwordEditText.setEditTextChangedListener(new RegisterFragment$4(this));

		updateButtonState();
		return view;
	}

	private void bindViews(View view) {
		callBackListener.onChangeView(1);
		registerButton = (Button) view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_register", mContext));
		registerButton.setOnClickListener(this);

		accountEditText = (AccountEditText) view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_name", mContext));
		passwordEditText = (PasswordEditText) view.findViewById(ResourceHelper.getIdRes("dalvadex_edittext_pwd", mContext));
		accountEditText.setText(account);

		accountEditText.setHint("请使用邮箱注册");
		passwordEditText.setHint("6-20位数字字母组合");

		agreementTextView = (AgreementTextView) view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));

		String agreed = "我已阅读并同意  " + "“" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "”" + "和 " + "“"
				+ UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "”";
		agreementTextView.setText(agreed);

		agreementTextView.setOnLinkClickedListener(new RegisterFragment$1(this));

		agreementTextView.setMessageListener(new RegisterFragment$2(this));

		accountEditText.setEditTextChangedListener(new RegisterFragment$3(this));
		passwordEditText.setEditTextChangedListener(new RegisterFragment$4(this));

		updateButtonState();
	}

	final void updateButtonState() {
		String name = accountEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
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

			if (DHTextUtils.isEmpty(name)) {
				DHUIHelper.ShowToast(mContext, "邮箱不能为空");
			} else if (DHTextUtils.isEmpty(pwd)) {
				DHUIHelper.ShowToast(mContext, "密码不能为空");
			} else if (!agreementTextView.isChecked()) {
				DHUIHelper.ShowToast(mContext, "请先同意用户服务协议和隐私协议");
			} else {
				if (ViewClickFilter.isFastClick(view)) {
					Log.d("重复提交");
					return;
				}

				LoginService.getInstance().checkSecurity(mContext, new RegisterFragment$5(this, name, pwd));
			}

		}

	}

	LoginListener loginListener;

	void doRegister(String uname, String pwd) {
		LoginService.getInstance().bindAccount(mActivity, guestId, token, uname, pwd, new RegisterFragment$6(this, mActivity));
	}

}
