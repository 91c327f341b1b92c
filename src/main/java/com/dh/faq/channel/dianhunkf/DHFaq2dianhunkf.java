package com.dh.faq.channel.dianhunkf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.faq.BaseFaq;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.DHActivityManager;
import com.dh.framework.manager.ExecutorManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHNetUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DHFaq2dianhunkf extends BaseFaq {

    //volatile变量1.保证了不同线程对这个变量进行操作时的可见性，即一个线程修改了某个变量的值，这新值对其他线程来说是立即可见的
    //2.禁止进行指令重排序
    private volatile boolean faqOpening = false;
    private Activity mActivity;
    private IDHSDKCallback mDalvadexCallback;

    private static DHFaq2dianhunkf instance = new DHFaq2dianhunkf();

    //构造器私有化 避免外部直接创建对象
    private DHFaq2dianhunkf() {

    }

    //返回唯一实例（为外接提供一个全局访问点）
    public static DHFaq2dianhunkf getInstance() {
        return instance;
    }

    // 获取sdk版本
    @Override
    public String sdkVersion() {
        return "1.0";
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        this.mDalvadexCallback = dalvadexCallback;
        dalvadexCallback.onDALVADEXResult(0, 0, "operation ok");
    }

    /**
     * 设置账户信息
     */
    @Override
    public void setUid(String uid, HashMap<String, String> serverList) {

    }

    @Override
    public void showChat(Activity activity) {

    }


    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> map, String[] strings) {
        showFaqs(mActivity, map);
    }

    @Override
    public void execExtended(Activity activity, String paramJson, IDHSDKCallback dalvadexCallback) {

        String productId = CacheManager.getString("dh_appId");
        String userId = CacheManager.getString("accountid");
        if (TextUtils.isEmpty(userId)) {
            if (dalvadexCallback != null)
                dalvadexCallback.onDALVADEXResult(44, 1, "pleace login");
            return;
        }

        String game_info = CacheManager.getString("gameUserInfo");
        String roleId = "";

        if (!TextUtils.isEmpty(game_info)) {
            try {
                JSONObject json = new JSONObject(game_info);
                roleId = json.getString("roleId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url = DHUrl.queryUrl(activity, "faqHost", null) + "/api/common/user/unread?productId=" + productId + "&accountId=" + userId + "&roleId=" + roleId;

        Log.d(url);


        DHHttpUtils.get(activity, url, null, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (dalvadexCallback != null)
                    dalvadexCallback.onDALVADEXResult(44, 1, strMsg);


            }

            @Override
            public void onSuccess(String t) {
                Log.d("DHFaq2dianhunkf unread: " + t);
                JSONObject json = null;
                try {
                    json = new JSONObject(t);
                    String faqUnread = json.getJSONObject("data").toString();
                    if (dalvadexCallback != null) {
                        dalvadexCallback.onDALVADEXResult(44, 0, faqUnread);
                    }
                } catch (JSONException e) {
                    if (dalvadexCallback != null) {

                        dalvadexCallback.onDALVADEXResult(44, 1, e.toString());
                    }
                }

            }
        });

    }

    @Override
    public void showFaqs(Activity activity) {
        showFaqs(mActivity, new HashMap<String, Object>());
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> map) {
        if (faqOpening) {
            return;
        }
        if (map == null || activity == null) {
            Log.e("map不能为null");
            return;
        }
        faqOpening = true;
        Log.d(map.toString());


        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        String orientation = "";
        boolean isLandScape = true;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            orientation = "landscape";
        }
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            isLandScape = false;
            orientation = "portrait";
        }


        String token = "";
        String userid = "";
        String nick = "";
        String role_id = "";

        String loginResult = CacheManager.getString("loginResult");
        String game_info = CacheManager.getString("gameUserInfo");
        try {

            JSONObject json = new JSONObject(loginResult);
            token = (map.get("token") == null) ? json.getString("token") : String.valueOf(map.get("token"));
            userid = (map.get("userid") == null) ? json.getString("accountid") : String.valueOf(map.get("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (DHTextUtils.isEmpty(userid)) userid = CacheManager.getString("accountid");
        if (DHTextUtils.isEmpty(token)) token = CacheManager.getString("token");
        if (DHTextUtils.isEmpty(game_info)) Log.e("未调用set gameUserInfo");
        if (map.containsKey("nick")) nick = String.valueOf(map.get("nick"));
        if (map.containsKey("role_id")) role_id = String.valueOf(map.get("role_id"));
        if (!map.containsKey("level")) map.put("level", "1");

        try {
            JSONObject json = new JSONObject(game_info);
            if (TextUtils.isEmpty(nick)) nick = json.getString("roleName");
            if (TextUtils.isEmpty(role_id)) role_id = json.getString("roleId");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (token.length() != 0) {
            if (nick.length() == 0) Log.e("nick 不能为空");
            if (role_id.length() == 0) Log.e("role_id 不能为空");
        }

        Log.d("showFags param token:" + (DHTextUtils.isEmpty(token) ? "" : "***") + "|userid:" + userid);

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "exchangetoken");
        params.put("appid", CacheManager.getString("dh_appId"));
        params.put("userid", userid);
        params.put("token", token);
        params.put("region", CacheManager.getString("dh_mode"));
        params.put("jump", "service17m3");

        final StringBuilder builder = new StringBuilder();
        try {
            builder.append("orientation=" + orientation);
            String network_operators = "";
            try {
                network_operators = DHDeviceUtils.GetPhoneIESI(activity);
            } catch (Exception e) {
            }
            builder.append("&network_operators=" + network_operators);

            builder.append("&nick=" + URLEncoder.encode(nick, "UTF-8"));

            builder.append("&role_id=" + role_id);
            builder.append("&device_id=" + DHDeviceUtils.getDeviceMD5(activity));
            builder.append("&device_model=" + URLEncoder.encode(DHDeviceUtils.GetPhoneModelName(), "UTF-8"));
            builder.append("&device_brand=" + URLEncoder.encode(DHDeviceUtils.GetBrand(), "UTF-8"));
            builder.append("&system_type=android");
            builder.append("&system_version=" + URLEncoder.encode(DHDeviceUtils.GetSystemVersionRelease(), "UTF-8"));

            builder.append("&package_name=" + activity.getPackageName());
            builder.append("&network_type=" + URLEncoder.encode(DHDeviceUtils.GetNetTypeName(activity), "UTF-8"));
            builder.append("&product_id=" + DHMetaDataUtils.getInt(activity, "dh_appId"));
            builder.append("&userid=" + userid);
            builder.append("&login_type=" + CacheManager.getString("logintype"));
            builder.append("&dev_language=" + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
            builder.append("&channel_id=" + CacheManager.getString("dh_channelId"));

            if (map.get("uploads_replay_path") != null) {
                Object value = map.get("uploads_replay_alert");
                if (value != null)
                    builder.append("&replayFileTips=").append(URLEncoder.encode(value.toString(), "UTF-8"));
            }

            Set<String> keys = map.keySet();
            for (String key : keys) {
                if ("token".equals(key) || "nick".equals(key) || "userid".equals(key) || "role_id".equals(key) || key.startsWith("uploads_replay"))
                    continue;
                Object value = map.get(key);
                if (value == null) value = "";
                builder.append("&" + key + "=" + URLEncoder.encode(value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        final String param = builder.toString();
        if (DHTextUtils.isEmpty(token)) {
            launchWebDialog(activity, param, "", map, isLandScape);
            return;
        }
        final boolean isLandScape1 = isLandScape;
        DHHttpUtils.post(activity, DHUrl.linkedInfoUrl(activity), params, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.e(strMsg);
                faqOpening = false;
            }


            @Override
            public void onSuccess(String t) {
                Log.d(maskToken(t));
                String eToken;
                JSONObject json = null;


                try {
                    json = new JSONObject(t);
                    if (json.getInt("result") == 1) {
                        json = json.getJSONObject("data");
                        eToken = json.getString("token");
                        launchWebDialog(activity, param, eToken, map, isLandScape1);
                    } else {
                        faqOpening = false;
                    }
                } catch (JSONException e) {
                    Log.e(e.toString());
                    faqOpening = false;
                }
            }
        });

    }


    /** The text with the values of its token parameters, in a query or in JSON, shown as ***. */
    private static String maskToken(String text) {
        return text.replaceAll("(token=|\"token\":\")[^&\"]*", "$1***");
    }

    private void launchWebDialog(final Activity activity, final String param, final String retoken, final HashMap<String, Object> extras, final boolean isLandScape) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String host = DHUrl.queryUrl(activity, "faqHost", null);
                String n_url = host + ((host.endsWith("/service")) ? "/?" : "/service/?") + param + "&token=" + retoken;

                DHLogger.d("000000::SDK_CLIENT_FAQ", "401", DHLogJson.Json().log(DHUrl.linkedInfoUrl(activity) + "?" + param + "/n   " + maskToken(n_url)).toJson());
                Log.d(maskToken(n_url));
                Dialog dialog = new WebDialog(activity, n_url, extras, isLandScape);
                dialog.show();
            }
        });
    }


    public class WebDialog extends Dialog {
        private WebView webView;
        //标题 和 副标题
        private TextView titleText;
        private TextView subtitleText;

        private String url;
        private HashMap<String, Object> extras;
        private Activity activity;
        private String host;
        private Queue<FileItem> imageQueue;
        private Queue<FileItem> videoQueue;
        private int fileChooserRequestCode = 88;
        private boolean landScape = true;

        // 两侧/顶部色条的默认颜色，可由 faqBackColor 覆盖
        int red = 26;
        int blue = 47;
        int green = 30;

        public WebDialog(final Activity activity, final String url, HashMap<String, Object> extras, boolean isLandScape) {
            super(activity, android.R.style.Theme_Translucent_NoTitleBar);

            this.activity = activity;
            this.url = url;
            this.extras = extras;
            this.landScape = isLandScape;

            try {
                URL u = new URL(url);
                Log.d("shouldInterceptRequest: " + maskToken(url) + " " + u.getHost());
                Log.d("shouldInterceptRequest: " + maskToken(url) + " " + u.getProtocol());
                host = u.getProtocol() + "://" + u.getHost() + "/";
                Log.d("shouldInterceptRequest: " + host);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            setupDialog(activity);
            //注册activity生命周期回调，把activity的事件分发给dialog
            DHActivityManager.register(activity, lifeCycleListener);
        }

        private void runJavascript(String javascript) {
            evaluateJavascript(javascript, null);
        }

        private void evaluateJavascript(String javascript, ValueCallback<String> callback) {
            Log.d("DHFaq2dianhun " + javascript);
            webView.evaluateJavascript(javascript, callback);
        }

        private void getLocalToken(final ValueCallback<String> callback) {
            evaluateJavascript("javascript:window.localStorage.getItem('token')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("onReceiveValue token: " + (TextUtils.isEmpty(value) ? value : "***"));
                    if (value == null) {
                        value = "";
                    } else {
                        if (value.startsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                    }
                    callback.onReceiveValue(value);
                }
            });
        }

        public ByteArrayOutputStream getImageStream(byte[] data, FileItem item) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
            int w = options.outWidth;
            int h = options.outHeight;
            float hh = h / 2;
            float ww = w / 2;
            int sampleSize = 1;
            if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                sampleSize = (int) (options.outWidth / ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                sampleSize = (int) (options.outHeight / hh);
            }
            if (sampleSize <= 0) sampleSize = 1;
            options.inSampleSize = sampleSize;
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int quality = 100;
            try {
                while (true) {
                    if (item.type.endsWith("jpeg")) {
                        Log.d("compressImage j");
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                    } else if (item.type.endsWith("png")) {
                        Log.d("compressImage p");
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
                    } else {
                        Log.d("compressImage w");
                        imageBitmap.compress(Bitmap.CompressFormat.WEBP, quality, bos);
                    }
                    if (bos.size() > 100 * 1024) {
                        quality -= 10;
                        bos.reset();
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bos.size() <= 0) {
                bos.reset();
                InputStream is = null;
                try {
                    byte[] buffer = new byte[256];
                    int len;
                    is = activity.getContentResolver().openInputStream(item.uri);
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
            // Base64 编码后对 + / = 做 URL 转义
            byte[] encoded = Base64.encode(bos.toByteArray(), Base64.NO_WRAP);
            bos.reset();
            int start = 0;
            for (int i = 0; i < encoded.length; i++) {
                int c = encoded[i];
                if (c == '+' || c == '/' || c == '=') {
                    bos.write(encoded, start, i - start);
                    start = i + 1;
                    bos.write('%');
                    switch (c) {
                        case '+':
                            bos.write('2');
                            bos.write('B');
                            break;
                        case '/':
                            bos.write('2');
                            bos.write('F');
                            break;
                        case '=':
                            bos.write('3');
                            bos.write('D');
                            break;
                    }
                }
            }

            bos.write(encoded, start, encoded.length - start);
            return bos;
        }

        private void uploadPicture(final String from, final FileItem item, String auth, final String notify) {

            final JSONObject[] message = new JSONObject[1];
            InputStream is = null;
            HttpURLConnection connection = null;
            byte[] temp = new byte[256 << 8];
            try {
                if (item != null) {
                    is = activity.getContentResolver().openInputStream(item.uri);
                    ByteArrayOutputStream os = null;
                    try {
                        os = new ByteArrayOutputStream();
                        int len;
                        while ((len = is.read(temp)) != -1) {
                            os.write(temp, 0, len);
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                    os = getImageStream(os.toByteArray(), item);
                    if (os.size() <= 0) {
                        throw new FileNotFoundException("file is empty");
                    }
                    String uploadUrl = DHUrl.queryUrl(activity, "faqHost", null);
                    uploadUrl += "/api/order/uploadPicture/?timestamp=" + System.currentTimeMillis();
                    Log.d(uploadUrl);
                    URL postUrl = new URL(uploadUrl);
                    byte[] startBytes = ("referer=" + postUrl.getHost() + "&content=data%3Aimage%2F" + item.type + "%3Bbase64%2C").getBytes("UTF-8");
                    connection = (HttpURLConnection) postUrl.openConnection();
                    connection.setConnectTimeout(15 * 1000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("connection", "keep-alive");
                    connection.setRequestProperty("Authorization", auth);
                    connection.setRequestProperty("Content-Length", String.valueOf(startBytes.length + os.size()));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    Log.d("DHFaq2dianhun start upload");
                    OutputStream ps = connection.getOutputStream();
                    ps.write(startBytes);
                    os.writeTo(ps);
                    ps.flush();
                    int resCode = connection.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        os.reset();
                        is = connection.getInputStream();
                        int len;
                        if (is != null) {
                            while ((len = is.read(temp)) > 0) {
                                os.write(temp, 0, len);
                            }
                        }
                        String string = os.toString("UTF-8");
                        Log.d("DHFaq2dianhun upload success " + string);
                        message[0] = new JSONObject(string);
                    } else {
                        throw new IOException("code error: " + resCode);
                    }
                } else {
                    throw new FileNotFoundException("file is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                message[0] = new JSONObject();
                try {
                    message[0].put("code", 7777);
                    message[0].put("data", "null");
                    if (e instanceof FileNotFoundException) {
                        message[0].put("message", from + " file reading failed");
                    } else {
                        message[0].put("message", from + " file uploads failed");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript("javascript:" + notify + "('" + message[0] + "')");
                }
            });
        }

        public void uploadFile(final String from, FileItem item, String auth, final String notify) {
            InputStream is = null;
            HttpURLConnection connection = null;
            byte[] temp = new byte[256 << 8];
            String filename = null;
            final JSONObject[] message = new JSONObject[1];
            String uploadUrl = null;
            Map<String, String> files = new HashMap<>();
            ByteArrayOutputStream os = null;
            ByteArrayOutputStream flow = null;
            try {
                if (item != null) {
                    is = activity.getContentResolver().openInputStream(item.uri);
                    try {
                        os = new ByteArrayOutputStream();
                        int len;
                        while ((len = is.read(temp)) != -1) {
                            os.write(temp, 0, len);
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                    filename = Uri.encode(UUID.randomUUID() + "." + item.type);
                    if (os.size() <= 0) {
                        throw new FileNotFoundException("file is empty");
                    }
                    String sign_url = DHUrl.queryUrl(activity, "faqHost", null);
                    sign_url += "/api/auth/user/oss/signature/?timestamp=" + System.currentTimeMillis() + "&type=application%2Foctet-stream&name=" + filename + "&size=" + os.size();
                    Log.d(sign_url);
                    URL postUrl = new URL(sign_url);

                    connection = (HttpURLConnection) postUrl.openConnection();
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Authorization", auth);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");

                    connection.setConnectTimeout(3000);
                    connection.connect();
                    int resCode = connection.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        flow = new ByteArrayOutputStream();
                        is = connection.getInputStream();
                        int len;
                        if (is != null) {
                            while ((len = is.read(temp)) > 0) {
                                flow.write(temp, 0, len);
                            }
                        }
                        String string = flow.toString("UTF-8");
                        Log.d("DHFaq2dianhun sign success: " + string);
                        JSONObject object = new JSONObject(string);
                        int code = object.optInt("code");
                        if (code == 0) {
                            object = object.getJSONObject("data");
                            uploadUrl = object.getString("host");
                            uploadUrl += "?timestamp=" + System.currentTimeMillis();
                            Log.d("upload address:" + uploadUrl);
                            files.put("name", filename);
                            files.put("OSSAccessKeyId", object.getString("accessId"));
                            files.put("key", object.getString("dir"));
                            files.put("policy", object.getString("policy"));
                            files.put("signature", object.getString("signature"));
                            files.put("callback", object.getString("callback"));
                            files.put("success_action_status", "200");
                        } else {
                            message[0] = object;
                        }
                    } else {
                        throw new IOException("code error: " + resCode);
                    }
                } else {
                    throw new FileNotFoundException("file is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                message[0] = new JSONObject();
                try {
                    message[0].put("code", 7777);
                    message[0].put("data", "null");
                    if (e instanceof FileNotFoundException) {
                        message[0].put("message", from + " file reading failed");
                    } else {
                        message[0].put("message", from + " file uploads failed");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            if (message[0] == null) {
                try {
                    String BOUNDARY = "----WebKitFormBoundary";
                    final String endline = "\r\n";
                    StringBuilder content = new StringBuilder();
                    String mask = "0123456789";
                    long hash = System.currentTimeMillis();
                    // 由时间戳生成16位边界字符
                    for (int i = 0; i < 16; i++) {
                        char code = 0;
                        hash *= 131;
                        long bit = 63 & hash;
                        if (bit < 26) {
                            code = (char) ('A' + bit);
                        } else if (bit < 52) {
                            code = (char) ('a' + bit - 26);
                        } else {
                            int index = (int) (bit - 52);
                            if (index >= mask.length()) {
                                index = mask.length() - 1;
                            }
                            code = mask.charAt(index);
                        }
                        BOUNDARY += code;
                    }
                    content.append("--").append(BOUNDARY).append(endline);
                    for (String key : files.keySet()) {
                        content.append("Content-Disposition: form-data; name=\"").append(key).append("\"" + endline + endline);
                        content.append(files.get(key)).append(endline);
                        content.append("--").append(BOUNDARY).append(endline);
                    }
                    content.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(filename).append("\"").append(endline);
                    content.append("Content-Type: application/octet-stream").append(endline).append(endline);
                    byte[] startBytes = content.toString().getBytes("UTF-8");
                    byte[] endBytes = (endline + "--" + BOUNDARY + "--" + endline).getBytes("UTF-8");
                    connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                    connection.setConnectTimeout(15 * 1000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    connection.setRequestProperty("Accept", "application/json, text/plain, */*");
                    connection.setRequestProperty("Content-Length", String.valueOf(startBytes.length + os.size() + endBytes.length));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    Log.d("DHFaq2dianhun start upload");
                    OutputStream ps = connection.getOutputStream();
                    ps.write(startBytes);
                    os.writeTo(ps);
                    ps.write(endBytes);
                    ps.flush();
                    int resCode = connection.getResponseCode();
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        flow.reset();
                        is = connection.getInputStream();
                        int len;
                        if (is != null) {
                            while ((len = is.read(temp)) > 0) {
                                flow.write(temp, 0, len);
                            }
                        }
                        String string = flow.toString("UTF-8");
                        Log.d("DHFaq2dianhun upload success: " + string);
                        message[0] = new JSONObject(string);
                    } else {
                        throw new IOException("code error: " + resCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message[0] = new JSONObject();
                    try {
                        message[0].put("code", 7777);
                        message[0].put("data", "null");
                        if (e instanceof FileNotFoundException) {
                            message[0].put("message", from + " file reading failed");
                        } else {
                            message[0].put("message", from + " file uploads failed");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript("javascript:" + notify + "('" + message[0] + "')");
                }
            });
        }

        //Dialog负责生成提示框窗口，Android 体统会通过WindowManager 来为窗体添加对应的View 只有这样才能对我们的dialog进行添加 删除 更新等操作
        //Dialog需要注意的是不能使用Application的Context，只能使用Activity的Context
        private void setupDialog(Context context) {

            String dynamicRGB = CacheManager.getString("faqBackColor");
            Log.d("faqBackColor dynamicRGB：" + dynamicRGB);
            if (!TextUtils.isEmpty(dynamicRGB)) {
                String rgbArray[] = dynamicRGB.split("\\|");
                Log.d("rgbArray length:" + rgbArray.length);
                if (rgbArray.length == 3) {
                    red = Integer.parseInt(rgbArray[0]);
                    green = Integer.parseInt(rgbArray[1]);
                    blue = Integer.parseInt(rgbArray[2]);
                    Log.d("red：" + red + ",green:" + green + ",blue:" + blue);
                }

            }

            if (landScape) {
                buildRelativeLayout(context);
            } else {
                buildLinearLayout(context);
            }

            setSystemUiVisibility();
            configureWebView(webView);
            webView.loadUrl(url);

        }

        private void buildRelativeLayout(Context context) {
            //获取屏幕密度
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final float scale = dm.density;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            webView = new WebView(context);
            relativeLayout.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int headBarSizeDp = (int) (50 * scale);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams
                        (headBarSizeDp, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout headLayout1 = new RelativeLayout(context);
                headLayout1.setBackgroundColor(Color.rgb(red, green, blue));
                headLayout1.setId(0x8089);
                relativeLayout.addView(headLayout1, layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams
                        (headBarSizeDp, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                RelativeLayout headLayout2 = new RelativeLayout(context);
                headLayout2.setBackgroundColor(Color.rgb(red, green, blue));
                headLayout2.setId(0x8090);
                relativeLayout.addView(headLayout2, layoutParams2);
                webLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0x8089);//at right
                webLayoutParams.addRule(RelativeLayout.LEFT_OF, 0x8090);

            }
            relativeLayout.addView(webView, webLayoutParams);
            LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            setContentView(relativeLayout, rootLayoutParams);
        }


        private void buildLinearLayout(Context context) {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final float scale = dm.density;
            LinearLayout linearLayout = new LinearLayout(context);
            webView = new WebView(context);
            linearLayout.setOrientation(landScape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int headBarSizeDp = (int) (50 * scale);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, headBarSizeDp);

                RelativeLayout headLayout = new RelativeLayout(context);
                headLayout.setBackgroundColor(Color.rgb(red, green, blue));
                linearLayout.addView(headLayout, layoutParams1);

            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            linearLayout.addView(webView, layoutParams);
            LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            setContentView(linearLayout, rootLayoutParams);
        }

        protected void setSystemUiVisibility() {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }

            Bundle bundle = DHFramework.getInstance().getConf(activity).DATA;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                } else {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                }
                getWindow().setAttributes(lp);
            }
            //设置全屏参数
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                //隐藏NavigationBar的按钮
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                //隐藏状态栏
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }

        private void configureWebView(WebView webView) {
            webView.requestFocus();
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            WebSettings settings = webView.getSettings();
            settings.setSavePassword(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDomStorageEnabled(true);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    DHNetUtils.loadSpareUrl(view, failingUrl);
                }

                @Override
                public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    Log.d("FAQ loading: " + url);
                    //handle url
                    if (url.contains("action=back") || url.contains("action=close")) {
                        dismiss();
                        return true;
                    }
                    if (url.contains("action=uploadImg")) {
                        final FileItem item = imageQueue == null ? null : imageQueue.poll();
                        getLocalToken(new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(final String auth) {
                                ExecutorManager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("begin uploadImg");
                                        uploadPicture("Image", item, auth, "onImageSelect");
                                    }
                                });
                            }
                        });
                    } else if (url.contains("action=uploadVideo")) {
                        final FileItem item = videoQueue == null ? null : videoQueue.poll();
                        getLocalToken(new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(final String auth) {
                                ExecutorManager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("begin uploadVideo");
                                        uploadFile("Video", item, auth, "onVideoSelect");
                                    }
                                });
                            }
                        });
                    } else if (url.contains("action=uploadReplay")) {
                        getLocalToken(new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(final String auth) {
                                ExecutorManager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("begin uploadReplay");
                                        FileItem replayFile = null;
                                        try {
                                            replayFile = new FileItem(Uri.parse(extras.get("uploads_replay_path").toString()));
                                        } catch (Throwable th) {
                                            th.printStackTrace();
                                        }
                                        uploadFile("Video", replayFile, auth, "notifyReplayFileInfo");
                                    }
                                });
                            }
                        });
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

            });

            webView.setWebChromeClient(new WebChromeClient() {

                // 打开系统文件选择器，结果在onActivityResult中处理
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        activity.startActivityForResult(intent, fileChooserRequestCode);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    return false;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Log.v("progress: " + newProgress);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // 捕获webView内部console log的输出。
                    String logMsg = "onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: "
                            + consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId();
                    Log.d(logMsg);
                    return super.onConsoleMessage(consoleMessage);
                }
            });
        }

        // 弹出框事件回调处理
        DHActivityManager.ActivityLifeCycle lifeCycleListener = new DHActivityManager.ActivityLifeCycle() {
            @Override
            public void onCreate(Activity activity) {
            }

            @Override
            public void onStart(Activity activity) {
            }

            @Override
            public void onResume(Activity activity) {
            }

            @Override
            public void onPause(Activity activity) {
            }

            @Override
            public void onStop(Activity activity) {
            }

            @Override
            public void onRestart(Activity activity) {
            }

            @Override
            public void onDestroy(Activity activity) {
            }

            @Override
            public void onBackPressed(Activity activity) {
            }


            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                Log.d("DHFaq2dianhun onActivityResult");
                if (requestCode == fileChooserRequestCode && data != null) {
                    try {
                        Uri uri = data.getData();
                        Log.d("DHFaq2dianhun " + uri);
                        if (uri != null) {
                            String path = null;
                            String scheme = uri.getScheme();
                            if (scheme == null) {
                                path = uri.getPath();
                            } else {
                                if ("file".equals(scheme)) {
                                    path = uri.getPath();
                                } else if ("content".equals(scheme)) {
                                    Cursor cursor = null;
                                    try {
                                        cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                            if (columnIndex > -1) {
                                                path = cursor.getString(columnIndex);
                                            }
                                        }
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                            String type = activity.getContentResolver().getType(uri);
                            if (type == null && path != null) {
                                type = path.substring(path.lastIndexOf('.') + 1);
                                switch (type) {
                                    case "jpg":
                                        type = "image/jpeg";
                                        break;
                                    case "png":
                                    case "gif":
                                        type = "image/" + type;
                                        break;
                                    case "mp4":
                                    case "avi":
                                        type = "video/" + type;
                                        break;
                                }
                            }
                            Log.d("DHFaq2dianhun path: " + path + " type: " + type);
                            if (type == null) {
                                throw new IllegalStateException("Not support " + uri);
                            }

                            Queue<FileItem> queue;
                            if (type.startsWith("image/")) {
                                if (imageQueue == null) {
                                    imageQueue = new ConcurrentLinkedQueue<>();
                                }
                                queue = imageQueue;
                            } else if (type.startsWith("video/")) {
                                if (videoQueue == null) {
                                    videoQueue = new ConcurrentLinkedQueue<>();
                                }
                                queue = videoQueue;
                            } else {
                                throw new IllegalStateException("Not support " + type);
                            }
                            FileItem item = new FileItem(uri, type);
                            queue.offer(item);
                            runJavascript("javascript:notifyJsFileInfo('" + item.type + "')");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        DHUIHelper.ShowToast(activity, "Not supported file");
                    }
                }
            }
        };

        @Override
        public void dismiss() {
            DHActivityManager.unRegister(activity, lifeCycleListener);
            faqOpening = false;
            super.dismiss();
        }

        class FileItem {
            public final Uri uri;
            public final String type;

            public FileItem(Uri uri) {
                this(uri, uri.toString());
            }

            public FileItem(Uri uri, String type) {
                this.uri = uri;
                int start = type.lastIndexOf('.') + 1;
                this.type = type.substring(start > 0 ? start : type.lastIndexOf('/') + 1);
            }
        }
    }
}
