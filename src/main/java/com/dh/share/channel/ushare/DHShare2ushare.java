/*
 * Share channel backed by the Umeng social SDK. The eagerly built singleton's constructor reads
 * umeng_platform, registers each listed platform's app id with PlatformConfig, and records the
 * enabled names, from which the panel list is built. init then starts Umeng. Each share call
 * stores the caller's activity and callback in shared fields that the single shareListener reports
 * to, so a later call redirects the results of an earlier share still in progress. Links and
 * photos go either straight to a named enabled platform or to a panel of all enabled ones, and
 * photos for other platforms go through DHSystemShare.
 */
package com.dh.share.channel.ushare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dh.DALVADEXConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.QueuedWork;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DHShare2ushare extends ShareChannel {
    /**
     * Built when the class loads, so the constructor's config reads happen then, before init has
     * set activity.
     */
    private static DHShare2ushare instance = new DHShare2ushare();
    private IDHSDKCallback callback;
    private Activity activity;
    /**
     * Holds names in umeng_platform terms, in registration order; shareLinks and sharePhoto test
     * platform values against it, and displayChannels mirrors it.
     */
    private ArrayList<String> enabledChannels = new ArrayList<>();
    /**
     * Overwritten by each link or photo share with that request's platform entry.
     */
    public String platform = "";
    private Map<String, SHARE_MEDIA> platformMap = new HashMap<>();
    /**
     * Reports through whichever callback and activity the latest call stored, always under
     * REQ_SHARE. Success and cancel both report status 0. An error reports status 1, but only
     * when a Throwable is supplied.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d("开始分享 : platform" + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("分享成功 : platform" + platform);
            callback.onDALVADEXResult(DALVADEXConst.REQ_SHARE, 0, platform + "");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            if (throwable != null) {
                String message = throwable.getMessage();
                Log.e("分享失败 : " + message);
                if (!TextUtils.isEmpty(message)) {
                    // The toast appears only when the message contains both "2008" and the fixed
                    // not-installed text; status 1 is reported below either way.
                    if (message.contains("2008") && message.contains("没有安装应用")) {
                        DHUIHelper.ShowToast(activity, "没有安装该应用");
                    }
                }
                callback.onDALVADEXResult(DALVADEXConst.REQ_SHARE, 1, throwable.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d(platform + " 分享取消了");
            callback.onDALVADEXResult(DALVADEXConst.REQ_SHARE, 0, platform + " 分享取消了");
        }
    };
    /**
     * Holds the Umeng constants for enabledChannels, index by index, and is the display list for
     * panel shares.
     */
    private SHARE_MEDIA[] displayChannels;

    private DHShare2ushare() {
        platformMap.put("wechat", SHARE_MEDIA.WEIXIN);
        platformMap.put("wechat_circle", SHARE_MEDIA.WEIXIN_CIRCLE);
        platformMap.put("wechat_favorite", SHARE_MEDIA.WEIXIN_FAVORITE);
        platformMap.put("qq", SHARE_MEDIA.QQ);
        platformMap.put("qzone", SHARE_MEDIA.QZONE);
        platformMap.put("sina", SHARE_MEDIA.SINA);
        Bundle bundle = DHFramework.getInstance().getConf(activity).DATA;
        // Tokens are split on '|', e.g. "wechat|qq|sina". Each is matched by substring against
        // wechat, qq, qzone and sina in that order, and a token matching none is ignored.
        String[] tokens = bundle.getString("umeng_platform").split("\\|");
        for (String token : tokens) {
            Log.d(token);
            // A wechat token enables both wechat and wechat_circle, but only when wechat_appId is
            // set; otherwise it adds nothing.
            if (token.contains("wechat")) {
                String appId = bundle.getString("wechat_appId");
                String appSecret = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
                if (!TextUtils.isEmpty(appId)) {
                    Log.d("find wx_appId="+appId);
                    PlatformConfig.setWeixin(appId, appSecret);
                    Log.d("setWXFileProvider:" + CacheManager.getString("package_name") + ".fileprovider");
                    // The provider authority is the cached package name plus ".fileprovider", e.g.
                    // com.example.game.fileprovider.
                    PlatformConfig.setWXFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("wechat");
                    enabledChannels.add("wechat_circle");
                }
            } else if (token.contains("qq")) {
                String appId = bundle.getString("qq_appId");
                String appSecret = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
                if (!TextUtils.isEmpty(appId)) {
                    Log.d("find qq_appId="+appId);
                    PlatformConfig.setQQZone(appId, appSecret);
                    PlatformConfig.setQQFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    Log.d("setQQFileProvider:" + CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("qq");
                }
            }else if(token.contains("qzone")){
			/*QQZone*/
                String appId = bundle.getString("qq_appId");
                String appSecret = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
                if (!TextUtils.isEmpty(appId)) {
                    Log.d("find qq_appId="+appId);
                    PlatformConfig.setQQZone(appId, appSecret);
                    PlatformConfig.setQQFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("qzone");
                }
            }else if (token.contains("sina")) {
                String appId=bundle.getString("sina_appKey");
                String appSecret="xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
                // Without a sina_redirectUrl entry, the fixed default redirect is used; the
                // channel is enabled only when sina_appKey is set.
                String redirectUrl=bundle.getString("sina_redirectUrl","https://api.weibo.com/oauth2/default.html");
                if(!TextUtils.isEmpty(appId)){
                    Log.d("find sina_appKey="+appId);
                    PlatformConfig.setSinaWeibo(appId, appSecret,redirectUrl);
                    PlatformConfig.setSinaFileProvider(CacheManager.getString("package_name") + ".fileprovider");
                    enabledChannels.add("sina");
                }
            }
        }
        // With "wechat|qq" and both ids set, enabledChannels is [wechat, wechat_circle, qq] and
        // this yields [WEIXIN, WEIXIN_CIRCLE, QQ]. A repeated token adds its names again, so they
        // repeat here too.
        displayChannels = new SHARE_MEDIA[enabledChannels.size()];
        for (int i = 0; i < enabledChannels.size(); i++) {
            displayChannels[i] = platformMap.get(enabledChannels.get(i));
        }
    }

    @Override
    public String sdkVersion() {
        return "7.3.7";
    }
    public static DHShare2ushare getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dalvadexCallback) {
        // Storing these lets shareListener report results even before a share call replaces them.
        this.activity = activity;
        this.callback = dalvadexCallback;
        // The dh_log entry switches Umeng's own logging.
        boolean isDebug = DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_log");
        UMConfigure.setLogEnabled(isDebug);
        String umengAppId = DHFramework.getInstance().getConf(activity).DATA.getString("UMENG_APPKEY");

        // The Umeng app key comes from the UMENG_APPKEY config entry and is registered with the
        // application context.
        UMConfigure.init(this.activity.getApplicationContext(), umengAppId, "umeng", 1, "");
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(false);
        config.isOpenShareEditActivity(true);
        config.setSinaAuthType(1);
        QueuedWork.isUseThreadPool = false;
        UMShareAPI.get(this.activity.getApplicationContext());
        // Always reports success under REQ_INIT once Umeng is configured.
        dalvadexCallback.onDALVADEXResult(DALVADEXConst.REQ_INIT, 0, "operation ok");
    }

    @Override
    public void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Of these keys, only imageURL is checked, and a thumbnail is added only when it is
        // non-empty.
        platform = data.get("platform");
        String contentURL = data.get("contentURL");
        String contentTitle = data.get("contentTitle");
        String imageURL = data.get("imageURL");
        String contentDescription = data.get("contentDescription");
        UMWeb web = new UMWeb(contentURL);
        web.setTitle(contentTitle);//标题
        if (!TextUtils.isEmpty(imageURL)) {
            UMImage image = new UMImage(this.activity, imageURL);//网络图片
            web.setThumb(image);  //缩略图
        }
        web.setDescription(contentDescription);//描述
        // A named platform is shared to directly through platformMap when it is enabled, else the
        // share fails. With no platform, a panel opens limited to the enabled channels.
        if (!DHTextUtils.isEmpty(platform)) {
            Log.d("platform:" + platform);
            if (!enabledChannels.contains(platform)) {
                // This reports through the given callback, not shareListener, and starts no share.
                callback.onDALVADEXResult(DALVADEXConst.REQ_SHARE, 1, "platform not enabled: " + platform);
                return;
            }
            new ShareAction(this.activity).setCallback(shareListener).setPlatform(platformMap.get(platform)).withMedia(web).share();
        } else {
            Log.d("分享面板分享,list:" + displayChannels.toString());
            new ShareAction(this.activity).setCallback(shareListener)
                    .setDisplayList(displayChannels)
                    .withMedia(web)
                    .open();
        }
    }

    @Override
    public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {
        // Unlike shareLinks, a platform that is not enabled is not rejected here; it is handed to
        // the system share path.
        this.activity = activity;
        this.callback = callback;
        platform = (String) data.get("platform");
        String contentTitle = (String) data.get("contentTitle");
        String imageURI = (String) data.get("imageURI");
        String contentDescription = (String) data.get("contentDescription");
        String text = (String) data.get("text");
        UMImage image;
        if (!DHTextUtils.isEmpty(imageURI)) {
            Uri uri = Uri.parse(imageURI);
            image = new UMImage(this.activity, new File(uri.getPath()));
        } else {
            Bitmap bitmap = (Bitmap) data.get("bitmap");
            image = new UMImage(this.activity, bitmap);
        }
        image.setThumb(image);  //缩略图
        image.setTitle(contentTitle);//标题
        image.setDescription(contentDescription);//描述
        if (!DHTextUtils.isEmpty(platform)) {
            Log.d("platform:" + platform);
            if (enabledChannels.contains(platform)) {
                Log.d("umeng指定分享");
                new ShareAction(this.activity).withMedia(image).setPlatform(platformMap.get(platform)).setCallback(shareListener).share();

            } else {
                // DHSystemShare receives the raw platform string and the text but no callback, so
                // this path does not report through shareListener.
                Log.d("系统指定分享");
                if (!DHTextUtils.isEmpty(imageURI)) {
                    new DHSystemShare().doSystemSharePhoto(this.activity, platform, text, Uri.parse(imageURI));
                } else {
                    Bitmap bitmap = (Bitmap) data.get("bitmap");
                    // A bitmap is first inserted into the MediaStore images table, and the content
                    // Uri returned by that insert is what gets shared.
                    new DHSystemShare().doSystemSharePhoto(this.activity, platform, text, Uri.parse(MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), bitmap, null, null)));
                }
            }
        } else {
            Log.d("分享面板分享,list:" + displayChannels.toString());
            // The panel share also carries the text entry, which the direct Umeng share above does
            // not.
            new ShareAction(this.activity)
                    .setCallback(shareListener)
                    .setDisplayList(displayChannels)
                    .withText(text)
                    .withMedia(image)
                    .open();
        }
    }

    @Override
    public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
        // Only records the activity and callback and logs; no share is started and the callback is
        // not invoked here.
        this.activity = activity;
        this.callback = callback;
        Log.d("暂未接入友盟视频分享");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("友盟收到onActivityResult,req:" + requestCode + ",resultCode:" + resultCode);
        // Every result is forwarded regardless of request code; DHShare calls this only after its
        // own prepare succeeds.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

}
