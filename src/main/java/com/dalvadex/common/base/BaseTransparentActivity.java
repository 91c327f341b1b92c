/*
 * An abstract activity base for a floating, see-through window that hosts fragments in one
 * container. onCreate locks the orientation from the framework's isLandScape setting, sets the
 * layout, makes the system bars transparent, wires the back and close buttons, shows or hides the
 * logo by dh_nologo, and then sizes the window. changeView asks the subclass for screen fractions
 * through getFloatWindowScale and applies them with ScreenUtil.setSize; onConfigurationChanged
 * reruns it only when the orientation really changes. addFragment and replaceFragment show or hide
 * the back button as entries are pushed, and both the back button and system back pop the stack.
 */
package com.dalvadex.common.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;
import com.dalvadex.common.util.ResourceHelper;

/**
 * 弹窗基类
 */
public abstract class BaseTransparentActivity extends BaseActivity {
    protected FragmentManager mFragmentManager;
    /**
     * -1 matches no Configuration orientation, so the first call at creation always calls
     * changeView.
     */
    private int orientation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = DHFramework.getInstance().getConf(this).DATA;

        boolean isLandscape = bundle.getBoolean("isLandScape",true);

        Log.d("setRequestedOrientation : " + (isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT));

        // The setting defaults to true, so a missing key locks the screen to landscape.
        setRequestedOrientation(!isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setFinishOnTouchOutside(false);

        setContentView(ResourceHelper.getLayoutRes("dalvadex_activity_transparent", this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        mFragmentManager = getSupportFragmentManager();


        bindButtons();

        // The default is true, so the logo stays hidden unless dh_nologo is set to false.
        if (bundle.getBoolean("dh_nologo", true)) {

            hideLogo();

        } else {

            showLogo();
        }

        // With orientation starting at -1, this first call always sizes the window.
        updateOrientation(getResources().getConfiguration().orientation);
    }

    private void bindButtons() {

        findViewById(ResourceHelper.getIdRes("dalvadex_back_img_button", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty stack only hides the button. With one entry the button is hidden before
                // the pop, because no entry is left after it.
                if (mFragmentManager.getBackStackEntryCount() == 0) {
                    hideBackButton();
                } else {
                    if (mFragmentManager.getBackStackEntryCount() == 1) {
                        hideBackButton();
                    }
                    mFragmentManager.popBackStack();
                }
            }
        });

        findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", this)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button reports isContinue as false; the base onFinish does nothing, so
                // closing behaviour comes from the subclass.
                onFinish(false);

            }
        });
    }

    /**
     * 窗口比例
     *
     */
    public static class WindowScale {
        /**
         * Default fractions of the screen for width and height in each orientation;
         * getFloatWindowScale may overwrite them.
         */
        public float landscapeWidthScale = 0.8611111F;
        public float landscapeHeightScale = 0.515625F;
        public float portraitWidthScale = 0.484375F;
        public float portraitHeightScale = 0.9166667F;
    }

    /**
     * Called by changeView with a freshly made WindowScale holding the defaults each time, so a
     * subclass sets only the fields it wants changed.
     */
    public abstract void getFloatWindowScale(WindowScale scale);

    public void hideBackButton() {
        findViewById(ResourceHelper.getIdRes("dalvadex_back_img_button", this)).setVisibility(View.INVISIBLE);
    }

    public void showBackButton() {
        findViewById(ResourceHelper.getIdRes("dalvadex_back_img_button", this)).setVisibility(View.VISIBLE);
    }

    public void hideLogo() {
        findViewById(ResourceHelper.getIdRes("dalvadex_logo", this)).setVisibility(View.INVISIBLE);
    }

    public void showLogo() {
        findViewById(ResourceHelper.getIdRes("dalvadex_logo", this)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("onConfigurationChanged");

        int orientation = newConfig.orientation;
        Log.d("onChangeOrientation : " + orientation);
        // Configuration changes that keep the same orientation, such as a keyboard or size change,
        // do not resize the window.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            changeView(orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void changeView (int newOrientation) {
        WindowScale windowScale = new WindowScale();
        getFloatWindowScale(windowScale);

        Log.d("orientation:" + newOrientation);

        // Any value other than portrait, including undefined, takes the landscape branch, which
        // passes an extra true to ScreenUtil.setSize.
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().setGravity(Gravity.CENTER);
            ScreenUtil.setSize(this, windowScale.portraitWidthScale, windowScale.portraitHeightScale);
        } else {
            getWindow().setGravity(Gravity.CENTER);
            Log.d("w:" + windowScale.landscapeWidthScale);
            Log.d("h:" + windowScale.landscapeHeightScale);
            ScreenUtil.setSize(this, windowScale.landscapeWidthScale,
                    windowScale.landscapeHeightScale, true);
        }
    }
    /**
     * Shares the orientation check with onConfigurationChanged, so the window is resized only when
     * the value differs from the last one applied.
     */
    private void updateOrientation(int orientation) {

        Log.d("onChangeOrientation : " + orientation);
        if (this.orientation != orientation) {
            this.orientation = orientation;

            changeView(orientation);
        }

    }

    /**
     * 添加Fragment
     */
    protected void addFragment(BaseFragment fragment, boolean addToBackStack) {
        // The fragment's class name is both its tag and its back-stack name, so two fragments of
        // one class share a tag.
        if (addToBackStack) {
            showBackButton();
        }

        Log.i("----> addFragment:" + fragment.getClass().getSimpleName());

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(ResourceHelper.getIdRes("dalvadex_fragment_container", this), fragment, fragment.getClass().getName());

        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    /**
     * 替换Fragment
     */
    protected void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        // Without back stack the whole stack is popped at once and the back button hidden, so the
        // new fragment becomes the root; with back stack the replaced fragment can be restored by
        // a pop.
        if (addToBackStack) {
            showBackButton();
        } else {
            hideBackButton();
            //切换fragment时，清除回退栈
            mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Log.i("----> replaceFragment:" + fragment.getClass().getSimpleName());

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(ResourceHelper.getIdRes("dalvadex_fragment_container", this), fragment, fragment.getClass().getName());

        if (addToBackStack) {

            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        // An empty stack falls back to the default back action; otherwise only the top entry is
        // popped.
        if (mFragmentManager.getBackStackEntryCount() == 0) {

            super.onBackPressed();
        } else {

            mFragmentManager.popBackStack();
        }
    }

    /**
     * Empty hook for subclasses; the close button calls it with false.
     */
    protected void onFinish(boolean isContinue) {

    }

}
