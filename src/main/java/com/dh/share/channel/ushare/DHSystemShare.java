/*
 * Sends an image with text to one specific installed app through a targeted ACTION_SEND intent.
 * The constructor fills a table from channel key to the target's package and activity names.
 * doSystemSharePhoto looks up the key, builds the intent and passes it to launchShareActivity.
 * launchShareActivity checks that a matching app can handle the intent before starting a chooser;
 * when nothing matches it only logs.
 */
package com.dh.share.channel.ushare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dh.logsdk.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DHSystemShare {

	/**
	 * Maps each of the three channel keys registered in the constructor to a two-entry map keyed
	 * by PACKAGE_NAME_KEY and CLASS_NAME_KEY.
	 */
	private Map<String,Map<String, String>> shareTargets = new HashMap<String,Map<String, String>>();

	private static final String PACKAGE_NAME_KEY = "packageName";

	private static final String CLASS_NAME_KEY = "className";

	public DHSystemShare(){
		Map<String,String> target = new HashMap<String,String>();

		target.put(PACKAGE_NAME_KEY,"com.tencent.mm");
		target.put(CLASS_NAME_KEY,"com.tencent.mm.ui.tools.ShareImgUI");

		shareTargets.put("wechat", target);

		// Each channel needs a fresh map; reusing the previous one would overwrite the entries
		// already stored.
		target = new HashMap<String,String>();
		target.put(PACKAGE_NAME_KEY,"com.tencent.mm");
		target.put(CLASS_NAME_KEY,"com.tencent.mm.ui.tools.ShareToTimeLineUI");

		shareTargets.put("wechat_circle", target);

		target = new HashMap<String,String>();
		target.put(PACKAGE_NAME_KEY,"com.tencent.mobileqq");
		target.put(CLASS_NAME_KEY,"com.tencent.mobileqq.activity.JumpActivity");

		shareTargets.put("qq",target);
	}

	/**
	 * 系统分享,跳转到指定应用进行分享的接口
	 * @param activity 当前activity
	 * @param shareChannel 分享渠道
	 * @param title 分享文本
	 * @param photoUri 分享图片的uri
	 */
	public void doSystemSharePhoto(Activity activity, String shareChannel, String title,Uri photoUri){
		Intent shareIntent = new Intent();  
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);  
		shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
		// shareChannel must be one of the registered keys, because an unknown key yields a null
		// target and the next line throws NullPointerException.
		Map<String, String> target = shareTargets.get(shareChannel);
		launchShareActivity(activity,target.get(PACKAGE_NAME_KEY), target.get(CLASS_NAME_KEY), shareIntent);  
	}
	
	public void doSystemSharePhoto(Activity activity,String title,Uri photoUri){

	}  
	/**
	 * 启动分享Activity
	 * @param packageName 应用包名
	 * @param clazzName 指定的activity
	 * @param intent 指定intent
	 */
	@SuppressLint("DefaultLocale")
	private boolean launchShareActivity(Activity activity,String packageName, String clazzName, Intent intent) {  
		boolean matched=false;
		// The action is set before the query so that queryIntentActivities sees the complete
		// intent.
		intent.setAction(Intent.ACTION_SEND);
		List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0); // 我们想要调用的应用程序，按照意图查找  
		if (!resInfo.isEmpty()) {  
			for (ResolveInfo info : resInfo) {  
				// 找到所需的应用程序包名，进行组件匹配  
				if (info.activityInfo.packageName.toLowerCase().contains(packageName)  
						|| info.activityInfo.name.toLowerCase().contains(packageName)) {  
					// With a class name, the intent targets that exact component; otherwise it is
					// only restricted to the matched package.
					if (null != clazzName && 0 != clazzName.length()) {
						ComponentName comp = new ComponentName(packageName, clazzName); //指定组件  
						intent.setComponent(comp);
					}else {
						intent.setPackage(info.activityInfo.packageName);
					}
					matched=true;
					break;  
				}  
			}  
			if (matched) {
				activity.startActivity(Intent.createChooser(intent, "Share")); //开启新的分享组件	
			} else {
				Log.d("分享失败,应用"+packageName+"未找到");
			}
		} else {  
			Log.d("Intent ACTION_SEND Activities 为空"); 
		} 
		// Reports whether a target was found; doSystemSharePhoto ignores this value.
		return matched; 
	}  
}
