/*
 * Runs a WeChat QR-code login on the main thread. onAuthGotQrcode() asks the login server for an
 * SDK ticket, signs it and starts the WeChat diff-device auth with this object as listener. The
 * SDK returns a QR image, which ScanDialog shows, and a delayed message 1 repeats the whole
 * request after five minutes so a fresh code replaces the old one. onAuthFinish(OAuthErrCode,
 * String) closes the flow and either exchanges the auth code through LoginService or reports the
 * error code to the LoginListener.
 */
package com.dalvadex.login.channel.wechat.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.server.DHUrl;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.common.listener.LoginListener;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ScanAuth extends Handler implements OAuthListener {

	private static String TAG = "DHUnion#wechat";

	protected final int mChanID;
	protected final String mAppId;
	protected final LoginListener mListener;

	protected Activity mActivity;

	/**
	 * Set once by onAuthFinish() and never cleared, so an instance runs a single login. Server
	 * replies, QR callbacks and failures that arrive after it is set are dropped.
	 */
	protected volatile boolean mClose;
	protected volatile ScanDialog mDialog;

	public ScanAuth(Activity activity, String appId, int chanId, LoginListener listener) {
		// Binding to the main looper makes the delayed expiry message, and so the refresh request,
		// run on the UI thread.
		super(Looper.getMainLooper());

		mAppId = appId;
		mChanID = chanId;
		mActivity = activity;
		mListener = listener;
	}

	public void onAuthGotQrcode() {
		Log.d(TAG, "onAuthGotQrcode()");

		final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("appid", CacheManager.getString("dh_appId"));
		params.put("action", "authgotqrcode");

		final Activity activity = mActivity;
		String url = DHUrl.queryUrl(activity, "login", null) + "/Native/AjaxQuickLoginSDK.ashx";
		DHHttpUtils.post(activity, url, params, new DHHttpCallBack<String>(activity, true) {

			{
				onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Uses the String overload, not the Handler one; it closes the flow and reports
				// the error to the listener.
				handleMessage(strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// A reply that arrives after the flow closed is ignored, so no new auth session or
				// dialog appears.
				if (mClose) {
					return;
				}

				try {
					JSONObject json = new JSONObject(t);
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						String timestamp = Long.toString(System.currentTimeMillis());
						String noncestr = DHDeviceUtils.getStringRandom(50);
						String ticket = json.getString("datum");
						// The signed string lists appid, noncestr, sdk_ticket and timestamp in
						// alphabetical order. Its SHA-1 hex is passed as the signature, together
						// with the same noncestr and timestamp.
						String bufStr = "appid=" + mAppId //
								+ "&noncestr=" + noncestr//
								+ "&sdk_ticket=" + ticket//
								+ "&timestamp=" + timestamp;
						MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
						messageDigest.update(bufStr.getBytes());
						byte[] digest = messageDigest.digest();
						StringBuilder sb = new StringBuilder();
						// Hex-encodes each byte high nibble first in upper case. For example, 0x3A
						// gives "3A", and the 20-byte SHA-1 gives 40 characters.
						for (int i = 0; i < digest.length; i++) {
							byte b = digest[i];
							int lowNibble = (b & 0x0f);
							int highNibble = (b & 0xf0) >> 4; // 取高4位，右移4位。
							sb.append((char) ((highNibble < 10) ? ('0' + highNibble) : ('A' + (highNibble - 10))));
							sb.append((char) ((lowNibble < 10) ? ('0' + lowNibble) : ('A' + (lowNibble - 10))));
						}
						String signature = sb.toString();

						IDiffDevOAuth auth = DiffDevOAuthFactory.getDiffDevOAuth();
						// Stops any session the SDK is still running, as happens when the expiry
						// message reruns this request.
						auth.stopAuth();
						auth.auth(mAppId, "snsapi_userinfo", noncestr, timestamp, signature, ScanAuth.this);
					}
					else {
						// Any result code other than 10000 passes the whole response text to the
						// listener as the failure message.
						handleMessage(t);
					}
				}
				catch (Throwable e) {
					Log.e(TAG, e.getMessage());
					handleMessage(e.getMessage());
				}
			}
		});
	}

	@Override
	public void onAuthGotQrcode(final String uuid, final byte[] qrcode) {
		Log.d(TAG, "onAuthGotQrcode(String, byte[])");
		if (mClose) {
			return;
		}

		try {
			// The dialog is created once and reused, so a refreshed code only swaps the image.
			if (mDialog == null) {
				mDialog = new ScanDialog(mActivity);
			}
			mDialog.show(qrcode, this);

			// After 300000 ms, five minutes, handleMessage(Message) reruns onAuthGotQrcode() for a
			// new ticket and code. onAuthFinish() and onQrcodeDismiss() remove it first.
			sendEmptyMessageDelayed(1, 300000); // 过期检查
		}
		catch (Throwable e) {
			Log.e(TAG, e.getMessage());
			// Detaches the SDK and cancels the refresh before the failure is reported.
			onQrcodeDismiss();
			handleMessage(e.getMessage());
		}
	}

	public void handleMessage(String message) {
		Log.d(TAG, "handleMessage(String)");
		if (mClose) {
			return;
		}

		onAuthFinish();
		if (mListener != null) {
			mListener.onLoginFail(message);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Log.d(TAG, "handleMessage(Message)");

		if (msg.what == 1) {
			onAuthGotQrcode();
		}
	}

	public void onAuthFinish() {
		Log.d(TAG, "onAuthFinish()");

		mClose = true;

		// Removing the pending refresh stops a closed flow from asking the server again.
		removeMessages(1);

		ScanDialog dialog = mDialog;
		if (dialog != null && dialog.isShowing()) {
			// ScanDialog.dismiss() calls back into onQrcodeDismiss(), which detaches the SDK.
			dialog.dismiss();
		}
	}

	@Override
	public void onAuthFinish(OAuthErrCode errCode, String authCode) {
		Log.d(TAG, "onAuthFinish(OAuthErrCode, String)");
		onAuthFinish();

		// A code of 0 means success. The auth code is then sent as {"code": authCode} to
		// LoginService with this channel id.
		if (errCode.getCode() == 0) { // 成功
			Log.d(TAG, "success");

			final Activity activity = mActivity;
			final JsonObject token = new JsonObject();
			token.addProperty("code", authCode);
			AnalysisUtils.getInstance().trackLogin(activity, "wechat");
			LoginService.getInstance().oauthLogin(activity, token.toString(), mChanID, new DHHttpCallBack<String>(activity, true) {

				{
					onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (mListener != null) {
						mListener.onLoginFail(strMsg);
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d(TAG, "onSuccess: " + t);
					if (mListener != null) {
						mListener.onLoginSuccess(t);
					}
				}
			});
		}
		else if (mListener != null) {
			// The scan state is closed above, so the failure goes to the listener directly.
			mListener.onLoginFail("wechat scan error: " + errCode.getCode() + ", " + authCode);
		}
	}

	@Override
	public void onQrcodeScanned() {
		Log.d(TAG, "onQrcodeScanned()");
		// 扫描完等待 auth 就可以了
	}

	/**
	 * Dismissing the dialog, including a cancel by back key or outside touch, ends the refresh
	 * cycle. It does not set mClose or notify the listener.
	 */
	public void onQrcodeDismiss() {
		Log.d(TAG, "onQrcodeDismiss()");
		removeMessages(1);

		try {
			IDiffDevOAuth auth = DiffDevOAuthFactory.getDiffDevOAuth();
			auth.detach();
		}
		catch (Throwable e) {
			Log.e(TAG, e.getMessage());
		}

	}
}
