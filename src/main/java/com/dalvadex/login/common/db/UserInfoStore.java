/*
 * Keeps a lazily created singleton store of recently logged-in accounts in the FinalDb UserInfo
 * table, capped at five and ordered newest first. It also keeps the last raw login result in
 * shared preferences. saveUser rewrites the whole account list on each login. The read, trim and
 * delete helpers all open the database through the same cached FinalDb.
 */
package com.dalvadex.login.common.db;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.db.entities.UserInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * 帐号存储
 */
public final class UserInfoStore {

	private static UserInfoStore instance; // 单例

	/**
	 * Opened on first use with whatever context is passed then, and kept for later calls.
	 */
	private FinalDb db;

	private static final int MAX_SAVED_USERS = 5;

	public static UserInfoStore getInstance() {
		if (instance == null) {
			instance = new UserInfoStore();
		}
		return instance;
	}

	private FinalDb getDb(Context context) {
		if (db == null) {
			db = UserDatabase.getDb(context);
		}
		return db;
	}

	/**
	 * 保存用户数据
	 * 
	 * @param context
	 *            上下文
	 * @param userinfo
	 *            用户信息
	 */
	public final boolean saveUser(Context context, UserInfo userinfo) {
		if (context == null) {
			Log.e("userinfo is null or Context is null");
			return false;
		}

		// Only login types 1, 901 and 902 are kept in the history. Other types return false
		// without touching the database.
		if (userinfo.getLoginType() != 1 //
				&& userinfo.getLoginType() != 901 //
				&& userinfo.getLoginType() != 902) {
			Log.d("历史账号不保存当前账号类型 : " + userinfo.getLoginType());
			return false;
		}

		FinalDb db = getDb(context);
		int count;
		boolean result = false;
		List<UserInfo> userinfos = getAllUsers(context);
		if (userinfos != null && userinfos.size() > 0) {
			// The table is emptied and rebuilt from the list, so the cap is enforced by what gets
			// written back.
			deleteAllUsers(context);
			UserInfo info;
			for (int i = 0; i < userinfos.size(); i++) {
				info = userinfos.get(i);
				// Only the first entry with the same uid is removed before the new one goes to the
				// front.
				if (info.getUid().equals(userinfo.getUid())) {
					userinfos.remove(info);
					break;
				}
			}
			userinfos.add(0, userinfo); // 第一位保存最新登录的角色信息
			// For example, five saved accounts plus a new uid make six entries. Only the first
			// five are written, so the oldest drops out.
			count = (userinfos.size() <= MAX_SAVED_USERS ? userinfos.size() : MAX_SAVED_USERS); // 只保留5个账号
			int written = 0;
			for (int t = 0; t < count; t++) {
				if (db.addOrUpdate(userinfos.get(t))) {
					written++;
				}
			}
			// True only when every write succeeded.
			if (written == count) {
				result = true;
			}
		}
		else {
			result = db.addOrUpdate(userinfo);
		}
		Log.e("userinfo add result " + String.valueOf(result));
		return result;
	}

	/**
	 * 取出所有用户信息
	 * 
	 * @param context
	 *            上下文
	 */
	public final List<UserInfo> getAllUsers(Context context) {
		List<UserInfo> userlist = null;
		if (context != null) {
			// The order clause carries the limit, so at most five rows come back, newest time
			// first.
			userlist = getDb(context).findAll(UserInfo.class, //
					"time DESC LIMIT " + MAX_SAVED_USERS);
		} else {
			Log.e("Context is null");
		}
		return userlist;
	}

	/**
	 * 根据UID查询用户数据
	 * 
	 * @param uid
	 *            应用账号ID
	 */
	private UserInfo getUserById(Context context, String uid) {
		if (context != null) {
			return getDb(context).findById(uid, UserInfo.class);
		} else {
			Log.e("Context is null");
		}
		return null;
	}

	/**
	 * 最多只保留5个账号
	 * 
	 * @param context
	 *            上下文
	 */
	private void trimUsers(Context context) {
		if (context != null) {
			// LIMIT 5,-1 skips the five newest rows and returns all the rest, which are then
			// deleted one by one.
			List<UserInfo> userlist = getDb(context).findAll(UserInfo.class, //
					"time DESC LIMIT " + MAX_SAVED_USERS + ",-1"); // -1 表示不限数量
			if (userlist != null && userlist.size() > 0) {
				for (UserInfo info : userlist) {
					deleteUser(context, info.getUid());
				}
			}
		} else {
			Log.e("Context is null");
		}
	}

	/**
	 * 根据uid删除用户数据
	 * 
	 * @param context
	 *            上下文
	 * @param uid
	 *            应用账号ID
	 */
	public final void deleteUser(Context context, String uid) {
		if (context == null || TextUtils.isEmpty(uid)) {
			Log.e("Context is null or uid is null");
			return;
		}
		getDb(context).deleteById(UserInfo.class, uid);
	}

	/**
	 * 删除所有用户数据
	 * 
	 * @param context
	 *            上下文
	 */
	private void deleteAllUsers(Context context) {
		if (context != null) {
			getDb(context).deleteAll(UserInfo.class);
		} else {
			Log.e("Context is null");
		}
	}

	/********************************** 上次登录结果 start **********************************/

	/**
	 * 记录当次登录返回结果
	 */
	private static boolean saveLoginResult(Context ctx, String logintoken) {
		try {
			JSONObject json = DHJsonUtils.fromJson(logintoken);
			// When the token holds a userinfo value, that value is stored as its string form. Any
			// parse problem falls through to saving the token unchanged.
			if (json.has("userinfo")) { // 转一下
				try {
					Object userinfoObj = json.get("userinfo");
					if (userinfoObj != null) {
						String userinfo = userinfoObj.toString();
						json.remove("userinfo");
						json.put("userinfo", userinfo);
						Log.d("save current login info: " + json.toString());
						return DHSPUtils.getInstance(ctx).setString("loginResult", json.toString());
					}
				} catch (Exception ex) {
					Log.d(ex.toString());
				}
			}
		} catch (Exception e) {
			Log.d(e.toString());
		}
		return DHSPUtils.getInstance(ctx).setString("loginResult", logintoken);
	}

	private static String getLoginResult(Context ctx) {
		String logintoken = DHSPUtils.getInstance(ctx).getString("loginResult", "");
		Log.d("query last login info: " + logintoken);
		return logintoken;
	}

	@SuppressWarnings("unused")
	private static boolean clearLoginResult(Context ctx) {
		return saveLoginResult(ctx, "");
	}

	/********************************** 上次登录结果 end **********************************/

}
