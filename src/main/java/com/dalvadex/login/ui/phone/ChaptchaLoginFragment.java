/*
 * Shows an SMS code entry screen for one phone number and, depending on the mode string in its
 * arguments, uses the typed code to log in, to bind the phone to a guest account, or to move on to
 * a password change step. onCreate reads the arguments from newInstance, and initViews wires the
 * code field and the resend button and may start a send. A send runs checkSecurity first, then
 * sendPhoneCode, and starts a 60-second resend countdown. The countdown state lives in static
 * fields, so it outlasts this instance, and onResume recomputes it from the start time.
 * CodeInputListener routes a completed code by type.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.ChaptchachaEditText;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaptchaLoginFragment extends BaseFragment
		implements View.OnClickListener {
	private TextView phoneNumTextView;
	TextView timeTextView;
	ChaptchachaEditText codeEditText;
	AgreementTextView agreementTextView;

	/**
	 * Raw number sent to the server in every request, while phoneNumStr is only what the screen
	 * displays.
	 */
	String phoneNum;
	private String phoneNumStr;
	/**
	 * Selects the mode: "login", "chpwd" or "link". With any other value, a completed code is
	 * logged but nothing is sent.
	 */
	String type;
	/**
	 * Created with the fragment and used only to post and cancel countdownRunnable, one tick per
	 * second.
	 */
	private Handler handler = new Handler();
	/**
	 * Static, so every instance in the process shares it. A value of zero or less means resend is
	 * allowed.
	 */
	static int countdownSeconds = 0;
	/**
	 * Wall-clock milliseconds when the current countdown began. Zero means no countdown is
	 * running, and onResume then skips recomputing.
	 */
	static long countdownStartTime = 0L;
	/**
	 * guestId and token are used only by the "link" request, and they read as "" when the
	 * three-argument factory built the fragment.
	 */
	String guestId;
	String token;
	CallBackListener callBackListener;
	LoginListener loginListener;
	LinkListener linkListener;

	// 每秒递减一次读秒
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick lowers the shared counter, and updateCountdown then schedules the next
			// tick or stops at zero.
			countdownSeconds = countdownSeconds - 1;
			updateCountdown();
		}
	};

	/**
	 * Leaves guestId and token out of the bundle, so onCreate falls back to "" for both.
	 */
	public static ChaptchaLoginFragment newInstance(String phoneNum, String phoneNumStr, String type) {
		ChaptchaLoginFragment fragment = new ChaptchaLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phoneNum);
		bundle.putString("phoneNumStr", phoneNumStr);
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static ChaptchaLoginFragment newInstance(
		String phoneNum,
		String phoneNumStr,
		String guestId,
		String token,
		String type
	) {
		ChaptchaLoginFragment fragment = new ChaptchaLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", phoneNum);
		bundle.putString("phoneNumStr", phoneNumStr);
		bundle.putString("guestId", guestId);
		bundle.putString("token", token);
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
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
		// Assumes the fragment came from newInstance. Without arguments, the bundle reads below
		// would fail on null.
		Bundle bundle = getArguments();
		phoneNum = bundle.getString("phoneNum", "");
		phoneNumStr = bundle.getString("phoneNumStr", "");
		guestId = bundle.getString("guestId", "");
		token = bundle.getString("token", "");
		type = bundle.getString("type", "");
		// Listeners are looked up from the host activity once here. initViews calls
		// callBackListener directly, so it must not be null by then.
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
		callBackListener.onChangeView(1);
		codeEditText = root.findViewById(
			ResourceHelper.getIdRes("dalvadex_chaptcha_et", mContext)
		);
		timeTextView = root.findViewById(
			ResourceHelper.getIdRes("dalvadex_chaptcha_time", mContext)
		);
		phoneNumTextView = root.findViewById(
			ResourceHelper.getIdRes("dalvadex_chaptcha_phone_num", mContext)
		);
		timeTextView.setOnClickListener(this);
		agreementTextView = root.findViewById(
			ResourceHelper.getIdRes("dalvadex_register_atv", mContext)
		);
		// Prefix text plus the first link span from the agreement helper. Link taps go to
		// AgreementLinkListener.
		String text = "输入验证码表示同意 " + UserAgreedUtils.getInstance(
			mActivity
		).getLinkSpanHtmlByIndex(0);
		agreementTextView.hideCheckBox();
		agreementTextView.setClickTextColor("#f68900");
		agreementTextView.setText(text);
		agreementTextView.setOnLinkClickedListener(new AgreementLinkListener(this));
		// 验证码输入完成事件
		codeEditText.setInputCompleteListener(new CodeInputListener(this));
		phoneNumTextView.setText(phoneNumStr);
		// Change-password mode starts a fresh 60-second countdown without calling sendSmsCode
		// here. The other modes send only when no countdown from an earlier instance is still
		// running.
		if (isChangePwdMode()) {
			// 修改密码模式直接开始读秒
			countdownSeconds = 60;
			countdownStartTime = System.currentTimeMillis();
		} else {
			if (countdownSeconds <= 0) {
				// 发送验证码
				sendSmsCode();
			}
		}
		// Runs in every mode so the button shows either the remaining seconds or the resend text
		// from the start.
		updateCountdown();
	}

	/**
	 * 更新读秒
	 */
	final void updateCountdown() {
		// Cancelling the pending tick first means repeated calls never stack runnables, so at most
		// one tick is ever scheduled.
		handler.removeCallbacks(countdownRunnable);
		if (countdownSeconds <= 0) {
			// Clearing the start time stops onResume from recomputing a finished countdown.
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
			// Schedules the next decrement. For example, at 3 the button shows 3, then 2, then 1,
			// and at 0 it becomes clickable with the resend text.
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
		// Recomputes the counter from elapsed wall time, because ticks may not have run while the
		// fragment was paused.
		if (countdownStartTime != 0L) {
			Log.d("time:" + (System.currentTimeMillis() - countdownStartTime));
			if (System.currentTimeMillis() - countdownStartTime > 60 * 1000L) {
				countdownSeconds = 0;
				updateCountdown();
			} else {
				// Integer division drops the partial second. With 25,400 ms elapsed, 25400/1000 =
				// 25, so 60 - 25 = 35 seconds remain. Past 60,000 ms, the branch above sets zero
				// instead.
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
		// Stops the tick so the handler no longer runs updateCountdown on a destroyed fragment's
		// views.
		handler.removeCallbacks(countdownRunnable);
	}

	@Override
	public void onClick(View v) {
		// Only the countdown TextView registers this listener, so this id check is the only
		// dispatch.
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
		// Logs the send click, then hands control to SendCodeCheckListener through the security
		// check.
		DHLogger.d(
			"432200::SDK_CLIENT_CLICK_SMSCODE_BTN", "401", DHLogJson.Json()
				.log("click smsCode btn").toJson()
		);
		// The SMS is only sent after this request succeeds; see SendCodeCheckListener.
		LoginService.getInstance().checkSecurity(mContext, new SendCodeCheckListener(this));
	}

	/**
	 * Static nested class holding an explicit fragment reference. It opens the tapped agreement
	 * link in a page shown from the activity.
	 */
	private static class AgreementLinkListener implements AgreementTextView.OnLinkClickedListener {
		private ChaptchaLoginFragment me;

		AgreementLinkListener(ChaptchaLoginFragment me) {
			this.me = me;
		}

		@Override
		public void onLinkClicked(String url) {
			me.agreementTextView.showPage(url, me.mActivity);
		}
	}

	/**
	 * Receives the finished code from the code field and routes it by type: the login request, the
	 * password-change verification, or the bind request.
	 */
	private static class CodeInputListener implements ChaptchachaEditText.InputCompleteListener {
		private ChaptchaLoginFragment fragment;

		CodeInputListener(ChaptchaLoginFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void invalidContent(String content) {
			Log.d("code:" + content);
		}

		@Override
		public void inputComplete(String code) {
			Log.d("code entered, length:" + String.valueOf(code).length());
			DHLogger.d("430046::SDK_CLIENT_SERVER_VERIFY_SMS", "401", DHLogJson.Json()
					.log("start").toJson());
			if ("login".equals(fragment.type)) {

				Activity activity = fragment.mContext;
				String phoneNum = fragment.phoneNum;
				// Callback for the login POST. It rechecks type and loginListener on reply and
				// clears the field either way.
				DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(fragment.mActivity) {

					@Override
					public void onSuccess(String o) {
						super.onSuccess(o);
						fragment.codeEditText.clearText();
						if ("login".equals(fragment.type) && null != fragment.loginListener) {
							try {
								JSONObject jsonObject = new JSONObject(o);
								// optInt gives 0 when resultCode is missing or not numeric, so
								// such replies take the failure-log branch.
								int resultCode = jsonObject.optInt("resultCode");

								// Any of these three codes closes the flow through
								// onFinish(false). For example, a reply with resultCode 11004
								// finishes just as 10000 does.
								if (resultCode == 10000 || resultCode == 11035 || resultCode == 11004) {
									//验证通过
									DHLogger.d("430047::SDK_CLIENT_SERVER_VERIFY_SMS_SUC", "401", DHLogJson.Json()
											.log("suc").toJson());
									fragment.callBackListener.onFinish(false);
								} else {
									DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson.Json()
											.data("error_msg", o).data("error_code", resultCode + "")
											.log("").toJson());
								}
								// Runs for every parsed reply, success or not, so loginListener
								// always gets the raw response to interpret.
								LoginService.getInstance().handleLoginResult(fragment.mActivity, o, fragment.loginListener);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								// A reply that is not JSON reaches the listener as a login failure
								// instead of being passed on.
								fragment.loginListener.onLoginFail("返回数据异常");
							}
						} else {
							Log.e("loginListener is Null");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Only a network failure reports to loginListener and shows a toast. The
						// failure log is written in every case.
						if ("login".equals(fragment.type) && null != fragment.loginListener) {
							fragment.loginListener.onLoginFail("网络异常");
							DHUIHelper.ShowToast(fragment.getActivity(), "网络异常");
						}
						DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson.Json()
								.log("").data("error_msg", strMsg)
								.data("error_code", errorNo + "").toJson());
					}
				};
				Log.d("session_id present:" + (CacheManager.getString("session_id") != null));
				String baseUrl = ServerUrls.getLoginUrl(activity);
				String url = baseUrl + "/Native/AjaxQuickLoginSDK.ashx";
				ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
				// Login request: the action, app id, raw mobile number and typed code, posted to
				// the same endpoint that binding uses.
				params.put("action", "phonecodelogin");
				params.put("appid", "" + LoginService.getAppId(activity));
				params.put("mobile", phoneNum);
				params.put("phonecode", code);
				DHHttpUtils.post(activity, url, params, callBack);

			} else if (fragment.isChangePwdMode()) {
				// Password-change mode verifies through LoginService instead of a direct POST.
				LoginService.getInstance().verifyPhoneCode(fragment.mActivity, fragment.phoneNum, code,
						new MessageListener() {

							@Override
							public void onSuccess(int code, String message) {
								// 验证成功
								if (code == 10000) {
									DHLogger.d("430047::SDK_CLIENT_SERVER_VERIFY_SMS_SUC", "401", DHLogJson
											.Json().log("suc").toJson());
									fragment.codeEditText.clearText();
									// On code 10000, the server message is passed as the second
									// argument to the next password step, which replaces this
									// screen.
									fragment.callBackListener.onReplaceFragment(
											ChangePwd2Fragment.newInstance(fragment.phoneNum, message), true);
								} else {
									DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson
											.Json().log("").data("error_code", code + "").toJson());
								}
							}

							@Override
							public void onFail(String msg) {
								// A failed verification call shows a generic network toast, and
								// the field keeps its text.
								DHUIHelper.ShowToast(fragment.getActivity(), "网络异常");
								DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson
										.Json().log("").data("error_msg", msg).toJson());
							}
						});

			} else if ("link".equals(fragment.type)) {

				Activity activity = fragment.mActivity;
				String guestId = fragment.guestId;
				String token = fragment.token;
				String phoneNum = fragment.phoneNum;
				// Bind callback, mirroring the login one but reporting to linkListener and
				// accepting only code 10000 as success.
				DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(fragment.mActivity) {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if ("link".equals(fragment.type) && null != fragment.linkListener) {
							fragment.linkListener.onFail("网络异常");
							DHUIHelper.ShowToast(fragment.getActivity(), "网络异常");
						}
						DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson.Json()
								.log("").data("error_msg", strMsg)
								.data("error_code", errorNo + "").toJson());
					}

					@Override
					public void onSuccess(String o) {
						super.onSuccess(o);
						fragment.codeEditText.clearText();
						if ("link".equals(fragment.type) && null != fragment.linkListener) {
							try {
								JSONObject jsonObject = new JSONObject(o);
								int resultCode = jsonObject.optInt("resultCode");
								if (resultCode == 10000) {
									//验证成功
									DHLogger.d("430047::SDK_CLIENT_SERVER_VERIFY_SMS_SUC", "401", DHLogJson.Json()
											.log("suc").toJson());
									fragment.callBackListener.onFinish(false);
								} else {
									DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson.Json()
											.log("").data("error_msg", o)
											.data("error_code", resultCode + "").toJson());
								}
								// As with login, every parsed reply is forwarded, so linkListener
								// decides the final outcome.
								LoginService.getInstance().handleLinkResult(fragment.mActivity, o, fragment.linkListener);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson.Json()
										.log("").data("error_msg", o).toJson());
								fragment.linkListener.onFail("返回数据异常");
							}
						} else {
							Log.e("linkListener is Null");
						}
					}
				};
				String baseUrl = ServerUrls.getLoginUrl(activity);
				String url = baseUrl + "/Native/AjaxQuickLoginSDK.ashx";
				ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
				// Bind request: it adds the guest id, token and a device MD5 to the code, mobile
				// number and app id.
				params.put("action", "mobilecodebind");
				params.put("guestid", guestId);
				params.put("token", token);
				params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(activity));
				params.put("appid", "" + LoginService.getAppId(activity));
				params.put("phonecode", code);
				params.put("mobile", phoneNum);
				DHHttpUtils.post(activity, url, params, callBack);
			}
		}
	}

	/**
	 * Runs after the security check. Success disables the button, issues the SMS request and
	 * starts the countdown. Failure re-enables the button and shows the message.
	 */
	private static class SendCodeCheckListener implements MessageListener {

		ChaptchaLoginFragment fragment;

		SendCodeCheckListener(ChaptchaLoginFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(int code, String message) {
			// Locks the button right away so a second tap cannot start another send while the
			// countdown is being set up.
			fragment.timeTextView.setClickable(false);
			fragment.timeTextView.setBackgroundResource(ResourceHelper.getDrawableRes(
					"dalvadex_chaptcha_et_bg_nor",fragment.mContext));
			// 发送短信验证码
			LoginService.getInstance().sendPhoneCode(fragment.mContext, fragment.phoneNum, fragment.type,
					new SendCodeListener(this));
			// 启动读秒
			ChaptchaLoginFragment.countdownStartTime = System.currentTimeMillis();
			// The countdown starts when sendPhoneCode is issued, not when it answers.
			// SendCodeListener cancels it if the send fails.
			ChaptchaLoginFragment.countdownSeconds = 60;
			fragment.updateCountdown();
		}

		@Override
		public void onFail(String msg) {
			// The check failed before any SMS went out, so resend is offered again and no
			// countdown is started.
			fragment.timeTextView.setClickable(true);
			fragment.timeTextView.setBackgroundResource(ResourceHelper.getDrawableRes(
					"dalvadex_chaptcha_et_bg_checked",fragment.mContext));
			DHUIHelper.ShowToast(fragment.mContext, msg);
		}
	}

	/**
	 * Reports the outcome of the actual SMS send. It reaches the fragment through the check
	 * listener that created it.
	 */
	private static class SendCodeListener implements MessageListener {
		private SendCodeCheckListener owner;

		SendCodeListener(SendCodeCheckListener owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onSuccess(int code, String msg) {
			// A successful send changes nothing on screen. The countdown already running keeps
			// going.
			Log.d("msg:" + msg);
			DHLogger.d("430041::SDK_CLIENT_SERVER_SEND_SMS_SUC", "401", DHLogJson.Json()
					.log(owner.fragment.phoneNum).toJson());
		}

		@Override
		public void onFail(String msg) {
			Log.d("msg:" + msg);
			DHLogger.e("430042::SDK_CLIENT_SERVER_SEND_SMS_FAIL", "401", DHLogJson.Json()
					.log(owner.fragment.phoneNum).data("error_msg", msg).toJson());
			// Ends the countdown started in SendCodeCheckListener so the user can request a resend
			// at once after a failed send.
			ChaptchaLoginFragment.countdownSeconds = 0;
			owner.fragment.updateCountdown();
		}
	}
}
