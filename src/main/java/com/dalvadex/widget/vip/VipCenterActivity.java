/*
 * Shows a full-screen activity that hosts the shared VipDisplay.DIALOG fragment and closes it when
 * the user taps outside it. onCreate sets the window flags and display-cutout mode, inflates the
 * layout and hands the intent extras to the fragment. It then places the fragment in the container
 * and attaches a touch listener to the root layout. The listener calls isClickInsideVipView to
 * compare the touch point with the fragment's view on screen. A touch-down outside that view is
 * consumed, and a touch-up outside it dismisses the fragment.
 */
package com.dalvadex.widget.vip;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dh.framework.utils.DHResourceUtils;

public class VipCenterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏底部大白条
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The cutout mode field only exists from API 28. getAttributes returns the window's live
        // params, so setAttributes is called afterwards to apply the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //加载剪切区，即刘海屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                //Android版本大于或等于35时，需要特殊处理
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }
            getWindow().setAttributes(lp);
        }

        // The params are read again after the cutout change, so both edits are written back
        // together and the window fills the screen in both dimensions.
        WindowManager.LayoutParams wmParams = getWindow().getAttributes();
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmParams);

        // The layout must be set first, because the fragment transaction targets its container id
        // and the touch listener is attached to its root view.
        setContentView(DHResourceUtils.getLayout("dalvadex_vip_vipcenter_activity", this));

        Bundle bd = getIntent().getExtras();
        // The extras go to the fragment before it is attached. If the intent carries no extras, bd
        // is null.
        VipDisplay.DIALOG.setBundle(bd);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment's class name doubles as its tag. Replacing drops a page the system restored.
        ft.replace(DHResourceUtils.getId("dalvadex_vip_activity_container", this), VipDisplay.DIALOG, VipDisplay.DIALOG.getClass().getName());
        // commit is asynchronous, so the fragment's view may not exist yet when the listener below
        // is set. isClickInsideVipView treats a null view as outside.
        ft.commit();

        // 获取根布局
        View rootLinearLayout = findViewById(DHResourceUtils.getId("dalvadex_vip_activity_root_layout", this));

        // 设置 Touch 事件监听器
        rootLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            // If ACTION_DOWN returned false, this listener would get no further events of that
            // gesture. Consuming an outside down is what lets the matching ACTION_UP arrive here
            // and dismiss the page.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 检查事件类型
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 判断触点是否在 vip_webview 区域内
                    if (VipDisplay.DIALOG != null && !isClickInsideVipView(VipDisplay.DIALOG.getView(), event)) {
                        //点击在vip外，则拦截事件，直到用户抬起手指
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 判断触点是否在 vip_webview 区域内
                    if (VipDisplay.DIALOG != null && !isClickInsideVipView(VipDisplay.DIALOG.getView(), event)) {
                        // 关闭vip界面
                        VipDisplay.DIALOG.dismiss();
                        return true;
                    }
                }

                // 返回 false 以允许其他控件处理事件
                return false;
            }
        });
    }

    /**
     * Compares screen coordinates, and the edges count as inside. Example: a view at (100,200)
     * sized 300x400 gives right 400 and bottom 600. A touch at (400,600) is inside, while
     * (401,600) is outside.
     */
    private boolean isClickInsideVipView(View vipView, MotionEvent event) {
        if (vipView == null) {
            return false;
        }

        // 获取 vip_webview 的位置和大小
        int[] location = new int[2];
        // getLocationOnScreen and getRawX/getRawY both use screen coordinates, so they can be
        // compared without offsetting by the root layout's position.
        vipView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + vipView.getWidth();
        int bottom = top + vipView.getHeight();

        // 获取触点的绝对位置
        float eventX = event.getRawX();
        float eventY = event.getRawY();

        // 判断触点是否在 vip_webview 区域内
        return eventX >= left && eventX <= right && eventY >= top && eventY <= bottom;
    }
}
