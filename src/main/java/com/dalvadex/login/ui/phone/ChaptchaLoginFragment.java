package com.dalvadex.login.ui.phone;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.ChaptchachaEditText;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;

/**
 * Verifies an SMS code for one of three flows picked by "type": "login", "chpwd" or "link". Any
 * other type shows the screen, but entering a code sends no verification request.
 */
public class ChaptchaLoginFragment extends BaseFragment
		implements View.OnClickListener {
	private TextView phoneNumTextView;
	TextView timeTextView;
	ChaptchachaEditText codeEditText;
	AgreementTextView agreementTextView;

	String phoneNum;
	private String phoneNumStr;
	String type;
	private Handler handler = new Handler();
	/**
	 * The countdown fields are static, so a recreated fragment picks up the countdown already
	 * running instead of sending a new code.
	 */
	static int countdownSeconds = 0;
	/**
	 * Wall-clock start of the current countdown. 0 means no countdown is running, and onResume
	 * then leaves the countdown alone.
	 */
	static long countdownStartTime = 0L;
	String guestId;
	String token;
	CallBackListener callBackListener;
	LoginListener loginListener;
	LinkListener linkListener;

	// 每秒递减一次读秒
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdownSeconds = countdownSeconds - 1;
			updateCountdown();
		}
	};

	/**
	 * Leaves guestId and token out of the arguments, so onCreate reads them as "". Use the
	 * five-argument factory for the "link" flow.
	 */
	public static ChaptchaLoginFragment newInstance(String phoneNum, String phoneNumStr, String type) {
		ChaptchaLoginFragment mFragment = new ChaptchaLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phoneNum);
		bundle.putString("phoneNumStr", phoneNumStr);
		bundle.putString("type", type);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	public static ChaptchaLoginFragment newInstance(
		String phoneNum,
		String phoneNumStr,
		String guestId,
		String token,
		String type
	) {
		ChaptchaLoginFragment mFragment = new ChaptchaLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phoneNum);
		bundle.putString("phoneNumStr", phoneNumStr);
		bundle.putString("guestId", guestId);
		bundle.putString("token", token);
		bundle.putString("type", type);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	/**
	 * 是否为修改密码模式
	 */
	final boolean isChangePwdMode() {
		return "chpwd".equals(type);
	}

	/**
	 * 是否为登录模式
	 */
	private boolean isLoginMode() {
		return "login".equals(type);
	}

	/**
	 * 是否为绑定手机模式
	 */
	private boolean isLinkMode() {
		return "link".equals(type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built through newInstance; with no arguments this would throw.
		// Any missing key falls back to "".
		Bundle bundle = getArguments();
		phoneNum = bundle.getString("phoneNum", "");
		phoneNumStr = bundle.getString("phoneNumStr", "");
		guestId = bundle.getString("guestId", "");
		token = bundle.getString("token", "");
		type = bundle.getString("type", "");
		callBackListener = getActivityCallback(CallBackListener.class);
		loginListener = getActivityCallback(LoginListener.class);
		linkListener = getActivityCallback(LinkListener.class);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
	) {
		Log.d("onCreateView");
		View root = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_chaptcha_login_fragment", mContext), container, false);
		DHLogger.d(
			"432300::SDK_CLIENT_ENTER_SMSCODE_SCENE", "401", DHLogJson.Json()
				.log("enter smsCode scene").toJson()
		);
		//初始化界面
		initViews(root);
		return root;
	}

	/**
	 * 初始化界面
	 */
	private void initViews(View root) {
		// callBackListener is used without a null check, so the host activity must implement
		// CallBackListener.
		callBackListener.onChangeView(1);
		codeEditText = (ChaptchachaEditText) root.findViewById(
			ResourceHelper.getIdRes("dalvadex_chaptcha_et", mContext)
		);
		timeTextView = (TextView) root.findViewById(
			ResourceHelper.getIdRes("dalvadex_chaptcha_time", mContext)
		);
		phoneNumTextView = (TextView) root.findViewById(
			ResourceHelper.getIdRes("dalvadex_chaptcha_phone_num", mContext)
		);
		timeTextView.setOnClickListener(this);
		agreementTextView = (AgreementTextView) root.findViewById(
			ResourceHelper.getIdRes("dalvadex_register_atv", mContext)
		);
		String text = "输入验证码表示同意 " + UserAgreedUtils.getInstance(
			mActivity
		).getLinkSpanHtmlByIndex(0);
		agreementTextView.hideCheckBox();
		agreementTextView.setClickTextColor("#f68900");
		agreementTextView.setText(text);
		agreementTextView.setOnLinkClickedListener(new ChaptchaLoginFragment$2(this));
		// 验证码输入完成事件
		codeEditText.setInputCompleteListener(new ChaptchaLoginFragment$3(this));
		phoneNumTextView.setText(phoneNumStr);
		// Change-password mode sends no code here. It always restarts the countdown at 60, even if
		// one is still running.
		if (isChangePwdMode()) {
			// 修改密码模式直接开始读秒
			countdownSeconds = 60;
			countdownStartTime = System.currentTimeMillis();
		} else {
			// Sends a code only when no countdown is left, so returning to this screen within 60
			// seconds does not resend.
			if (countdownSeconds <= 0) {
				// 发送验证码
				sendSmsCode();
			}
		}
		updateCountdown();
	}

	/**
	 * 更新读秒
	 */
	final void updateCountdown() {
		// Clears any pending tick first so each call leaves at most one tick queued. Without this,
		// repeated calls would make the countdown drop several seconds per second.
		handler.removeCallbacks(countdownRunnable);
		if (countdownSeconds <= 0) {
			// Reaching zero ends the countdown, so a later onResume skips recalculating it.
			countdownStartTime = 0L;
			timeTextView.setClickable(true);
			timeTextView.setText("点击重发");
			timeTextView.setBackgroundResource(
				ResourceHelper.getDrawableRes(
					"dalvadex_chaptcha_et_bg_checked",
					mContext
				)
			);
		} else {
			timeTextView.setClickable(false);
			timeTextView.setBackgroundResource(
				ResourceHelper.getDrawableRes(
					"dalvadex_chaptcha_et_bg_nor",
					mContext
				)
			);
			timeTextView.setText(countdownSeconds + "秒后重发");
			// Each tick decrements countdownSeconds and calls back here, so the countdown keeps
			// going until it reaches 0.
			handler.postDelayed(countdownRunnable, 1000L);
		}
	}

	/**
	 * 设置获取手机验证码按钮状态
	 */
	private void setTimeButtonEnabled(boolean enable) {
		if (enable) {
			timeTextView.setClickable(true);
			timeTextView.setBackgroundResource(
				ResourceHelper.getDrawableRes(
					"dalvadex_chaptcha_et_bg_checked",
					mContext
				)
			);
		} else {
			timeTextView.setClickable(false);
			timeTextView.setBackgroundResource(
				ResourceHelper.getDrawableRes(
					"dalvadex_chaptcha_et_bg_nor",
					mContext
				)
			);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalysisUtils.getInstance("pg_msgcode", "").trackPage(mActivity);
		// Rebuilds the remaining seconds from elapsed wall-clock time, since ticks can be missed
		// while paused. Example: 25,400 ms elapsed gives 60 - 25 = 35 seconds; the division
		// truncates.
		if (countdownStartTime != 0L) {
			Log.d("time:" + (System.currentTimeMillis() - countdownStartTime));
			// Past 60 s the countdown ends. At exactly 60,000 ms the else branch yields 0, which
			// updateCountdown also treats as ended.
			if (System.currentTimeMillis() - countdownStartTime > 60 * 1000L) {
				countdownSeconds = 0;
				updateCountdown();
			} else {
				countdownSeconds =
					(int) (60L - (System.currentTimeMillis() - countdownStartTime) / 1000L);
				updateCountdown();
			}
		}
		Log.d("onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the pending tick so it does not update the view after the fragment is destroyed.
		handler.removeCallbacks(countdownRunnable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getIdRes(
				"dalvadex_chaptcha_time",
				mContext
			)
		) { //重新发送验证码
			sendSmsCode();
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendSmsCode() {
		DHLogger.d(
			"432200::SDK_CLIENT_CLICK_SMSCODE_BTN", "401", DHLogJson.Json()
				.log("click smsCode btn").toJson()
		);
		// The SMS is only sent after this request succeeds; see ChaptchaLoginFragment$4.
		LoginService.getInstance().checkSecurity(mContext, new ChaptchaLoginFragment$4(this));
	}
}
