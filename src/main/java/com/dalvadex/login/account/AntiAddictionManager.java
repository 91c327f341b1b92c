/*
 * Decides, after a login returns, whether the user may continue under anti-addiction rules, by
 * reading the "indulge" object inside the login JSON's "userinfo". handleLogin is the entry point:
 * it reports success straight away, sends unverified users to the guest binding dialog (doGuest)
 * or the ID-card dialog (promptRealName), or passes verified users to checkIndulges. checkIndulges
 * then grants login, starts the heartbeat or shows the rejection dialog. Dialog, link and HTTP
 * callbacks re-enter these methods with the same or refreshed login data, and results reach the
 * caller through the LoginListener passed in.
 */
package com.dalvadex.login.account;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.update.DHHeartbeatManager;
import com.dalvadex.common.util.ServerUrls;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.dialog.Dialog;
import com.dalvadex.login.dialog.HealthGameTipsDialog;
import com.dalvadex.login.dialog.IdcardDialog;
import com.dalvadex.sdk.DALVADEXPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 防沉迷管理
 */
public final class AntiAddictionManager {
	/**
	 * Eagerly created singleton; this is the only field, so every method works only from the login
	 * string and flags passed to it.
	 */
	private static AntiAddictionManager instance = new AntiAddictionManager();

	public static AntiAddictionManager getInstance() {
		return AntiAddictionManager.instance;
	}

	/**
	 * Private so that getInstance is the only way to reach the instance.
	 */
	private AntiAddictionManager() {
	}

	/**
	 * 登录处理逻辑
	 * 
	 * @param lastLoginInfo
	 * @param loginListener
	 */
	public void handleLogin(final String lastLoginInfo, final LoginListener loginListener) {

		// Captured up front because the guest dialog's callbacks later use it to post
		// checkIndulges to the UI thread.
		final Activity activity = getActivity();
		// A null result means the data didn't parse, had no "userinfo" key, or held invalid nested
		// JSON; in each case anti-addiction is skipped.
		JSONObject userInfo = extractUserInfo(lastLoginInfo);

		if (userInfo == null) {
			Log.d("跳过防沉迷");
			// 跳过防沉迷 直接执行登录
			loginListener.onLoginSuccess(lastLoginInfo);
			return;
		}
		// Parsed again only to read the top-level "logintype", because extractUserInfo keeps just
		// the nested object.
		JSONObject json = parseJson(lastLoginInfo);

		// optInt yields 0 when the key is missing; the log and the guest branches below both treat
		// 10 as a guest login.
		int loginType = json.optInt("logintype");
		Log.d("当前登录类型:" + loginType + (loginType == 10 ? "|游客" : "|其他账号"));
		// indulge
		JSONObject indulge = userInfo.optJSONObject("indulge");

		// Without an indulge block, no restriction data exists, so login proceeds unchecked.
		if (indulge == null) {
			Log.d("跳过防沉迷");
			loginListener.onLoginSuccess(lastLoginInfo);
			return;
		}
		int realNameAuthLevel;
		int indulgeLevel;
		// These two levels use getInt, so a missing or non-numeric value throws and skips all
		// checks; the flags below use optInt and default to 0 instead.
		try {
			realNameAuthLevel = indulge.getInt("realNameAuthLevel");
			indulgeLevel = indulge.getInt("indulgeLevel");

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("跳过防沉迷");
			loginListener.onLoginSuccess(lastLoginInfo);
			return;
		}

		// bindPhone, isAdult and age are only logged here.
		int bindPhone = indulge.optInt("bindPhone");
		int indulges = indulge.optInt("indulge");
		int isRealNameAuth = indulge.optInt("isRealNameAuth");
		int isAdult = indulge.optInt("isAdult");
		int age = indulge.optInt("age");
		int heartbeatValue = indulge.optInt("heartbeatValue");
		String sdkInfo = indulge.optString("sdkInfo");
		Log.d("indulge values " + bindPhone + " " + indulges + " " + heartbeatValue);
		Log.d("realNameAuthLevel:" + realNameAuthLevel + "|indulgeLevel:" + indulgeLevel
				+ "|indulges:" + indulges + "|isRealNameAuth:" + isRealNameAuth + "|isAdult:"
				+ isAdult + "|age:" + age);
		// isRealNameAuth 0 means not verified, and realNameAuthLevel picks the handling. Example:
		// level 1 with logintype 10 opens the guest dialog, while level 1 with logintype 2 opens
		// the ID-card dialog.
		if (isRealNameAuth == 0) {
			DHLogger.d("430063::SDK_CLIENT_NOT_REALNAME", "401", DHLogJson.Json().log("").toJson());
			// 去实名
			switch (realNameAuthLevel) {
				// Level 0 lets an unverified user in without any prompt; the heartbeat starts only
				// when heartbeatValue is 1, and only after the success callback.
				case 0:// 不用调
					if (loginListener != null) {
						loginListener.onLoginSuccess(lastLoginInfo);
					}
					if (heartbeatValue == 1) {
						Log.d("dh start heartbeat");
						startHeartbeat(lastLoginInfo);
					}
					break;
				// Levels 1 and 2 take the same route here; the difference applies later in doGuest
				// and promptRealName, where only level 1 lets the user skip verification and
				// continue to checkIndulges.
				case 1:// 可跳过
					if (loginType == 10) {
						doGuest(activity, lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue,
								realNameAuthLevel, loginListener);

					} else {
						requestRealName(lastLoginInfo, loginListener);
					}
					break;
				case 2:// 强制
					if (loginType == 10) {
						doGuest(activity, lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue,
								realNameAuthLevel, loginListener);

					} else {
						requestRealName(lastLoginInfo, loginListener);
					}
					break;
				// An unknown level counts as success, with no heartbeat started.
				default:
					Log.e("unknow realNameAuthLevel : " + realNameAuthLevel);
					loginListener.onLoginSuccess(lastLoginInfo);
					break;
			}
		} else {
			// A verified user skips the dialogs and goes straight to the time and level checks.
			DHLogger.d("430064::SDK_CLIENT_HAVE_REALNAME", "401", DHLogJson.Json().log("").toJson());
			checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue, loginListener);
		}
	}

	/**
	 * Button 1 switches account; button 2 links the guest to a full account and then runs
	 * promptRealName on the linked account's data. The dialog's last flag is true only for level
	 * 1.
	 */
	private void doGuest(final Activity activity, final String lastLoginInfo, final String sdkInfo,
			final int indulges, final int indulgeLevel, final int heartbeatValue,
			final int realNameAuthLevel, final LoginListener loginListener) {
		Log.d("doGuest");
		Dialog bindDialog = Dialog.newInstance("提示", "当前账号是游客账号 , 请绑定账号或者切换已实名账号", "切换账号", "绑定账号",
				realNameAuthLevel == 1);
		bindDialog.setClickListener(new Dialog.ClickListener() {
			@Override
			public void onBtn2Clicked() {
				// link
				DALVADEXPlatform.getInstance().link(activity, new LinkListener() {
					@Override
					public void onSuccess(String loginData) {
						Log.d("loginData:" + loginData);
						// promptRealName re-reads its flags from this new login data instead of
						// reusing the captured values.
						promptRealName(loginData, loginListener);
					}

					@Override
					public void onFail(String msg) {
						// For level 2, a failed link blocks login; otherwise the original guest
						// data goes on to checkIndulges, posted to the UI thread because that
						// method may show a dialog.
						if (realNameAuthLevel == 2) {
							Log.e("强制实名、阻止登录");
							loginListener.onLoginFail("未进行实名");
						} else {
							Log.e("跳过实名 , 检查防沉迷");
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue,
											loginListener);
								}
							});
						}
					}

					@Override
					public void onCancel() {
						// Same rule as onFail: a cancelled link blocks login only for level 2.
						if (realNameAuthLevel == 2) {
							Log.e("强制实名、阻止登录");
							loginListener.onLoginFail("未进行实名");
						} else {
							Log.e("跳过实名 , 检查防沉迷");
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue,
											loginListener);
								}
							});
						}
					}
				});
			}

			@Override
			public void onBtn1Clicked() {
				// 直接切换
				DALVADEXPlatform.getInstance().logout(activity);
				// This follows logout so that the new login flow starts from a cleared session;
				// loginListener is not called on this path.
				DALVADEXPlatform.getInstance().doLogin(activity);
			}

			@Override
			public void onCancel() {
				// Closing the dialog continues to checkIndulges at any level, unlike the link
				// callbacks above.
				Log.e("跳过实名 , 检查防沉迷");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue, loginListener);
					}
				});
			}
		});
		// Shown on the platform's current activity, the same one that getActivity returns.
		bindDialog.showDialog(DALVADEXPlatform.getInstance().getActivity(), "doguest");
	}

	/**
	 * Delegates directly; verification status is re-read from the login data inside
	 * promptRealName.
	 */
	private void requestRealName(String loginInfo, LoginListener loginListener) {
		promptRealName(loginInfo, loginListener);
	}

	/**
	 * indulges 0 means the account is not under limits. indulges 1 uses indulgeLevel: 0 allows
	 * login, 1 allows it only while the remaining time is non-zero, and 2 shows the rejection
	 * dialog.
	 */
	void checkIndulges(String lastLoginInfo, String sdkInfo, int indulges, final int indulgeLevel,
			final int heartbeatValue, final LoginListener loginListener) {
		Log.d("checkIndulges indulges:" + indulges + ",indulgeLevel:" + indulgeLevel + ",heartbeatValue:" + heartbeatValue);
		// Deserialized only for showRejectDialog, which needs its guest flag.
		LoginReturn loginReturn = DHJsonUtils.fromJson(lastLoginInfo, LoginReturn.class);
		if (0 == indulges) {
			Log.d("未进入防沉迷");
			DHLogger.d("430066::SDK_CLIENT_SKIP_ANTI_ADDICTION", "401", DHLogJson.Json().log("").toJson());
			if (loginListener != null) {
				loginListener.onLoginSuccess(lastLoginInfo);
			} else {
				Log.d("loginListener is null");
			}
			if (heartbeatValue == 1) {
				Log.d("dh start heartbeat");
				startHeartbeat(lastLoginInfo);
			}
		} else if (1 == indulges) {
			switch (indulgeLevel) {
				case 0:
					if (loginListener != null) {
						loginListener.onLoginSuccess(lastLoginInfo);
					} else {
						Log.d("loginListener is null");
					}
					if (heartbeatValue == 1) {
						Log.d("dh start heartbeat");
						startHeartbeat(lastLoginInfo);
					}
					break;
				case 1:
					// The time is re-read from the login string rather than passed in. For
					// example, remainTime 30 lets the user in, while 0 shows the rejection dialog;
					// a missing key reads as 0 through optInt.
					int remainTime = getRemainTime(lastLoginInfo);// 获取时间
					if (remainTime == 0) {
						// 温馨提示弹窗

						showRejectDialog(loginReturn, sdkInfo, loginListener);
					} else {
						if (loginListener != null) {
							loginListener.onLoginSuccess(lastLoginInfo);
						} else {
							Log.d("loginListener is null");
						}
						if (heartbeatValue == 1) {
							Log.d("dh start heartbeat");
							startHeartbeat(lastLoginInfo);
						}
					}

					break;
				case 2:
					// 弹窗
					showRejectDialog(loginReturn, sdkInfo, loginListener);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Returns null on malformed input instead of throwing, so callers must check the result.
	 */
	private static JSONObject parseJson(String data) {
		try {
			return new JSONObject(data);
		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Handles "userinfo" whether it holds embedded JSON text or a nested object. Returns null when
	 * the data doesn't parse, lacks the key, or the text is not valid JSON.
	 */
	private JSONObject extractUserInfo(String lastLoginInfo) {
		JSONObject userObj = null;
		String userinfo = "";
		JSONObject userInfo = null;
		try {
			userObj = parseJson(lastLoginInfo);

			if (userObj != null && userObj.has("userinfo")) {
				// userinfo may be a JSON string or a nested object
				try {
					// A string value is kept as text and parsed below; if getString throws, the
					// value is taken as a nested object and the parse is skipped.
					userinfo = userObj.getString("userinfo");
					Log.d("userinfo:" + userinfo);
				} catch (JSONException e) {
					userInfo = userObj.getJSONObject("userinfo");

				}
				if (userInfo == null) {
					userInfo = new JSONObject(userinfo);

				}
			} else {
				Log.e("数据异常");
				return null;
			}
			return userInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Re-reads every flag from the given login data, because it is also called with refreshed data
	 * after linking or after the server check.
	 */
	void promptRealName(final String lastLoginInfo, final LoginListener loginListener) {
		final Activity activity = DALVADEXPlatform.getInstance().getActivity();

		JSONObject userInfo = extractUserInfo(lastLoginInfo);
		// indulge
		JSONObject indulge = userInfo.optJSONObject("indulge");

		final int realNameAuthLevel = indulge.optInt("realNameAuthLevel");
		final int indulgeLevel = indulge.optInt("indulgeLevel");
		int bindPhone = indulge.optInt("bindPhone");
		final int indulges = indulge.optInt("indulge");
		int isRealNameAuth = indulge.optInt("isRealNameAuth");
		int isAdult = indulge.optInt("isAdult");
		int age = indulge.optInt("age");
		final int heartbeatValue = indulge.optInt("heartbeatValue");
		final String sdkInfo = indulge.optString("sdkInfo");
		// A verified account goes straight to checkIndulges; otherwise the ID-card dialog opens
		// with the account's token and id.
		if (isRealNameAuth == 1) {
			checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue, loginListener);

		} else {
			// 进行实名
			final LoginReturn loginReturn = DHJsonUtils.fromJson(lastLoginInfo, LoginReturn.class);
			DHUIHelper.ShowToast(activity, "请进行实名认证");

			IdcardDialog idcardDialog = IdcardDialog.newInstance(loginReturn.getToken(), loginReturn.getAccountid());
			idcardDialog.setMessageListener(new MessageListener() {
				@Override
				public void onSuccess(int resultCode, String message) {

					// Result codes: -1 switches account, -2 means the user closed the dialog
					// (level 1 continues, other levels fail the login), and any other code asks
					// the server for the new status.
					if (resultCode == -1) {
						Log.d("loginListener:" + loginListener.toString());
						// logout
						DALVADEXPlatform.getInstance().logout(activity);
						DALVADEXPlatform.getInstance().doLogin(activity);

					} else if (resultCode == -2) {
						Log.d("主动关闭实名界面");
						if (realNameAuthLevel == 1) {
							checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue,
									loginListener);
						} else {
							loginListener.onLoginFail("未进行实名认证");
						}

					} else {
						// 请求查询实名
						String loginUrl = ServerUrls.getLoginUrl(activity);
						// Only resultCode 10000 counts as returning updated login data; its
						// "datum" is reformatted and fed back into this method, which ends in
						// checkIndulges once isRealNameAuth reads 1.
						String url = loginUrl + "/Wbsrv/Check_Login_RealNameAuth.aspx";
						ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
						params.put("action", "gettokenauthnative");
						params.put("appid", "" + LoginService.getAppId(activity));
						params.put("token", loginReturn.getToken());
						params.put("accountid", loginReturn.getAccountid());
						DHHttpUtils.post(activity, url, params, new DHHttpCallBack<String>(activity) {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);

								try {
									JSONObject response = new JSONObject(result);
									int ret = response.optInt("resultCode");
									Log.d("checkRealNameAuth:" + response.optString("datum"));
									if (ret == 10000) {
										String login_result = LoginService.formatLoginResult(
												response.optString("datum"));
										promptRealName(login_result, loginListener);
									} else {
										// Any other result falls back to the flags captured before
										// the dialog opened.
										checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel,
												heartbeatValue, loginListener);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel,
											heartbeatValue, loginListener);
								}
							}

							@Override
							public void onFailure(Throwable error, int statusCode, String msg) {
								super.onFailure(error, statusCode, msg);
								Log.d("网络异常");
								// A network failure also falls back to checkIndulges, so the
								// listener still gets an outcome.
								checkIndulges(lastLoginInfo, sdkInfo, indulges, indulgeLevel, heartbeatValue,
										loginListener);

							}
						});

					}
				}

				@Override
				public void onFail(String msg) {
				}
			});

			idcardDialog.showDialog(activity, "idcard");
		}
	}

	private static Activity getActivity() {
		return DALVADEXPlatform.getInstance().getActivity();
	}

	/**
	 * Starts the heartbeat with the login data and forwards each result to the platform's
	 * mDalvadexCallback when it is set.
	 */
	private void startHeartbeat(String lastLoginInfo) {

		Activity activity = DALVADEXPlatform.getInstance().getActivity();

		DHLogger.d("430065::SDK_CLIENT_ANTI_ADDICTION_HEARTBEAT_START", "401", DHLogJson.Json().log("").toJson());
		DHHeartbeatManager.autoStart(activity, lastLoginInfo, new IDHSDKCallback() {
			@Override
			public void onDALVADEXResult(int code, int strategyKey, String desc) {
				Log.d("心跳:" + desc);
				IDHSDKCallback dalvadexCallback = DALVADEXPlatform.getInstance().mDalvadexCallback;
				if (dalvadexCallback != null) {
					dalvadexCallback.onDALVADEXResult(code, strategyKey, desc);
				} else {
					Log.e("mDalvadexCallback is null");
				}
			}
		});
	}

	/**
	 * Builds the health-tips dialog from the server's sdkInfo text and the guest flag.
	 */
	private void showRejectDialog(final LoginReturn loginReturn, final String sdkInfo, final LoginListener loginListener) {
		final Activity activity = DALVADEXPlatform.getInstance().getActivity();

		boolean guest = loginReturn.isGuest();
		DHLogger.d("430067::SDK_CLIENT_SHOW_ANTI_ADDICTION_REJECT_LOGIN", "401", DHLogJson.Json().log("").toJson());
		HealthGameTipsDialog dialog = HealthGameTipsDialog.newInstance(sdkInfo, guest);
		dialog.setMessageListener(new HealthGameTipsDialog.MessageListener() {
			@Override
			public void onChangeBtnClick() {
				// 切换账号
				DHLogger.d("430068::SDK_CLIENT_ANTI_ADDICTION_SWITCH_ACCOUNT", "401", DHLogJson.Json().log("").toJson());
				Log.d("loginListener:" + loginListener.toString());
				// logout
				DALVADEXPlatform.getInstance().logout(activity);
				DALVADEXPlatform.getInstance().doLogin(activity);
			}

			@Override
			public void onCancel() {
				DHLogger.d("430069::SDK_CLIENT_ANTI_ADDICTION_CLOSE", "401", DHLogJson.Json().log("").toJson());
				if (null != loginListener) {
					// Cancelling fails the login with sdkInfo as its message, then logs out.
					loginListener.onLoginFail(sdkInfo);
				}
				DALVADEXPlatform.getInstance().logout(activity);
			}

			@Override
			public void onBindBtnClick() {
				// 绑定
				DALVADEXPlatform.getInstance().link(activity, new LinkListener() {
					@Override
					public void onSuccess(String loginData) {
						Log.e("loginData:" + loginData);
						// The formatted result feeds both the saved user model and a full re-run
						// of handleLogin, while the raw loginData is what saveLoginInfo stores.
						String login_result = LoginService.formatLoginResult(loginData);
						LoginReturn loginModel = DHJsonUtils.fromJson(login_result, LoginReturn.class);
						LoginService.saveUser(activity, loginModel);
						LoginService.getInstance().saveLoginInfo(activity, loginData);
						// Re-entering handleLogin puts the newly bound account through every check
						// from the start.
						handleLogin(login_result, loginListener);
					}

					@Override
					public void onFail(String msg) {
						loginListener.onLoginFail(msg);
					}

					@Override
					public void onCancel() {
						loginListener.onLoginCancel();
					}
				});
			}
		});
		dialog.showDialog(activity, "show HealthGameTipsDialog");
	}

	/**
	 * 剩余时间 单位：分钟
	 *
	 * @param loginInfo
	 * @return
	 */
	private int getRemainTime(String loginInfo) {
		JSONObject userInfoJson = extractUserInfo(loginInfo);
		JSONObject indulgeJson = null;
		try {
			// Tries "indulge" as embedded JSON text first and as a nested object second, the
			// reverse of the order extractUserInfo uses.
			indulgeJson = new JSONObject(userInfoJson.getString("indulge"));
		} catch (JSONException e) {
			try {
				indulgeJson = userInfoJson.getJSONObject("indulge");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// 90 is returned only when "indulge" can't be read either way; a readable block without
		// "remainTime" gives 0.
		if (indulgeJson != null) {
			return indulgeJson.optInt("remainTime");
		} else {
			return 90;
		}

	}

	/**
	 * Static, so it can be called without the singleton; it stops what autoStart in startHeartbeat
	 * began.
	 */
	public static void stopHeartbeat() {
		Log.d("stopHeartbeat");
		DHHeartbeatManager.stopHeartbeat();
	}

}
