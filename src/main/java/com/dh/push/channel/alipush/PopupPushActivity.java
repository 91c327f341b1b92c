/*
 * Popup activity for the Alibaba Cloud push SDK that makes the status bar transparent and draws
 * the layout beneath it. When a system notice is opened, it starts the app's launcher activity and
 * then finishes. For intents that carry no push data or fail to parse, it simply finishes.
 */
package com.dh.push.channel.alipush;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

/**
 * 阿里云推送弹窗 Activity，打开通知后启动应用并结束自身
 */

public class PopupPushActivity extends AndroidPopupActivity {

    private static final String TAG = "DHUnion#alipush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 19 makes the status bar translucent. API 21+ clears that flag, makes the bar
        // transparent and lets the layout extend beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 非推送数据时结束页面
     */
    @Override
    public void onNotPushData(Intent intent) {
        // The superclass handler runs first. finish() then closes the popup so it does not remain
        // on screen.
        super.onNotPushData(intent);

        Log.w(TAG, "onNotPushData(" + intent + ")");
        finish();
    }

    @Override
    public void onParseFailed(Intent intent) {
        super.onParseFailed(intent);

        Log.w(TAG, "onParseFailed(" + intent + ")");
        finish();
    }

    /**
     * 系统通知被打开时启动应用
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {

        Log.w(TAG, "onSysNoticeOpened(" + title + ", " + summary + ", " + extMap + ")");
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and then nothing is started. finish() runs in every case, including after an
            // exception.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, t.toString());
        }
        finish();
    }

}
