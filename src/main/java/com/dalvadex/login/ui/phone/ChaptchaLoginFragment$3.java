package com.dalvadex.login.ui.phone;

import android.app.Activity;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.common.ui.widget.ChaptchachaEditText;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.MessageListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ChaptchaLoginFragment$3 implements ChaptchachaEditText.InputCompleteListener {
	private ChaptchaLoginFragment fragment;

	ChaptchaLoginFragment$3(ChaptchaLoginFragment fragment) {
        super();
        this.fragment = fragment;
	}

	@Override
	public void invalidContent(String content) {
				Log.d("code:" + content);
	}

	@Override
	public void inputComplete(String code) {
		// Logs only the code's length. A null code would be logged as length 4, because
		// String.valueOf(null) gives "null".
		Log.d("code entered, length:" + String.valueOf(code).length());
		DHLogger.d("430046::SDK_CLIENT_SERVER_VERIFY_SMS", "401", DHLogJson.Json()
				.log("start").toJson());
		if ("login".equals(fragment.type)) {

			LoginService.getInstance();
			Activity activity = fragment.mContext;
			String phoneNum = fragment.phoneNum;
			DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(fragment.mActivity) {

		@Override
		public void onSuccess(String o) {
		    super.onSuccess(o);
		    // Clears the entered code on every HTTP success, before the result is parsed, so the
		    // user must retype it after a rejected code.
		    fragment.codeEditText.clearText();
		    if ("login".equals(fragment.type) && null != fragment.loginListener) {
		    	try {
				JSONObject jsonObject = new JSONObject(o.toString());
				int resultCode = jsonObject.optInt("resultCode");

				// Any of these three result codes counts as a passed verification and closes the
				// flow.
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
				// Runs for every result code, so the login listener also gets the rejected cases.
				LoginService.getInstance().handleLoginResult(fragment.mActivity, o, fragment.loginListener);
				}
				catch (JSONException e)
				{
                    e.printStackTrace();
					// A body that is not JSON is reported to the listener as a failed login.
					fragment.loginListener.onLoginFail("返回数据异常");
				}
			} else {
				Log.e("loginListener is Null");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
		    super.onFailure(t, errorNo, strMsg);
		    // The listener and toast fire only while the type is still "login", but the failure is
		    // always logged.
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
			ServerUrls.getInstance();
			String baseUrl = String.valueOf(ServerUrls.getLoginUrl(activity));
			String url = baseUrl + "/Native/AjaxQuickLoginSDK.ashx";
			// Posts to the same endpoint as the "link" flow; the "action" value selects phone-code
			// login.
			ConcurrentHashMap params = new ConcurrentHashMap();
			params.put("action", "phonecodelogin");
			params.put("appid", "" + LoginService.getAppId(activity));
			params.put("mobile", phoneNum);
			params.put("phonecode", code);
			DHHttpUtils.post(activity, url, params, callBack);

		} else if (fragment.isChangePwdMode()) {
			LoginService.getInstance().verifyPhoneCode(fragment.mActivity, fragment.phoneNum, code,
			        new MessageListener() {

			    @Override
			    public void onSuccess(int code, String message) {
			        // 验证成功
			        if (code == 10000) {
			        	DHLogger.d("430047::SDK_CLIENT_SERVER_VERIFY_SMS_SUC", "401", DHLogJson
								.Json().log("suc").toJson());
			        	fragment.codeEditText.clearText();
			        	fragment.callBackListener.onReplaceFragment(
			        			ChangePwd2Fragment.newInstance(fragment.phoneNum, message), true);
			        } else {
			        	DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson
								.Json().log("").data("error_code", code + "").toJson());
			        }
			    }

			    @Override
			    public void onFail(String msg) {
			    	DHUIHelper.ShowToast(fragment.getActivity(), "网络异常");
			    	DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson
							.Json().log("").data("error_msg", msg).toJson());
			    }
			});

		} else if ("link".equals(fragment.type)) {

			LoginService.getInstance();
			Activity activity = fragment.mActivity;
			String guestId = fragment.guestId;
			String token = fragment.token;
			String phoneNum = fragment.phoneNum;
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
		JSONObject jsonObject = new JSONObject(o.toString());
		int resultCode = jsonObject.optInt("resultCode");
		// Unlike the login flow, only 10000 counts as success here.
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
		// Called for both success and failure codes; the listener decides the outcome.
		LoginService.getInstance().handleLinkResult(fragment.mActivity, o, fragment.linkListener);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			DHLogger.e("430048::SDK_CLIENT_SERVER_VERIFY_SMS_FAIL", "401", DHLogJson.Json()
					.log("").data("error_msg", o).toJson());
			// Reports a body that is not JSON as a failed bind.
			fragment.linkListener.onFail("返回数据异常");
		}
		} else {
		Log.e("linkListener is Null");
		}
		}
		};
			ServerUrls.getInstance();
			String baseUrl = String.valueOf(ServerUrls.getLoginUrl(activity));
			String url = baseUrl + "/Native/AjaxQuickLoginSDK.ashx";
			ConcurrentHashMap params = new ConcurrentHashMap();
			params.put("action", "mobilecodebind");
			params.put("guestid", guestId);
			params.put("token", token);
			// Sends the device hash along with the guest credentials for the bind request.
			params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(activity));
			params.put("appid", "" + LoginService.getAppId(activity));
			params.put("phonecode", code);
			params.put("mobile", phoneNum);
			DHHttpUtils.post(activity, url, params, callBack);
		}
		}
}
