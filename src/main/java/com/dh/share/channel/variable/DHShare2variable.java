/*
 * A share channel chosen at run time. init reads a channel name and a class name from the
 * framework configuration bundle and asks ShareHelper for a matching ShareChannel. The init,
 * link-sharing and photo-sharing calls are then forwarded to that channel. init must run first;
 * until it finds a channel, each share call only logs an error and never touches the callback.
 */
package com.dh.share.channel.variable;

import android.app.Activity;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;
import com.dh.share.helper.ShareHelper;

import java.util.HashMap;

/**
 * 
 * 程序化配置的分享
 *
 */
public class DHShare2variable extends ShareChannel {
	
	private static DHShare2variable INSTANCE = new DHShare2variable();
	private Activity mActivity;
	private IDHSDKCallback mCallback;
	private ShareChannel activeChannel;
	private String channel = "";
	private String className = "";
	
	private DHShare2variable() {}

	public static DHShare2variable getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		this.mActivity = activity;
		this.mCallback = callback;
		
		Bundle bundle = DHFramework.getInstance().getConf(activity).DATA;
		// Bundle.getString returns null for a missing key, which replaces the "" defaults above.
		channel = bundle.getString("dh_share_variable_channel");
		className = bundle.getString("dh_share_variable_classname");

		Log.d("variable share init channel:"+channel+" , className:"+className);
		// The resolved channel is initialized with the same activity and callback passed to this
		// init.
		activeChannel = ShareHelper.findChannelWithFallback(channel, className);
		
		if (activeChannel != null) {
			activeChannel.init(activity, callback);
		} else {
			Log.e(className+"异常");
		}
	}


	@Override
	public void shareLinks(Activity activity, HashMap<String, String> params, IDHSDKCallback callback) {
		if (activeChannel != null) {
			activeChannel.shareLinks(activity, params, callback);
		} else {
			Log.e(className+"异常");
		}
	}

	@Override
	public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {
		if (activeChannel != null) {
			activeChannel.sharePhoto(activity, data, callback);
		} else {
			Log.e(className+"异常");
		}
	}

}
