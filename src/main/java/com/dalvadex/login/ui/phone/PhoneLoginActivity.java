/*
 * Hosts the phone-login, history, quick-login and account-link screens in one activity. Which one
 * appears depends on static flags that login, quickLogin or link set before starting the activity.
 * The flags and listeners are static, so each start overwrites the previous caller's settings, and
 * onCreate reads whatever was set last. Fragments call back through CallBackListener to swap
 * fragments, resize the floating window or finish. Login results go to the stored LoginListener
 * and link results to the stored LinkListener, and each forward is skipped when that listener is
 * null.
 */
package com.dalvadex.login.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.dh.logsdk.log.Log;
import com.dh.platform.entities.AccountBean;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.base.BaseTransparentActivity;
import com.dalvadex.login.channel.qq.QQApi;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.ui.quick.QuickLoginFragment;

import java.util.ArrayList;

public class PhoneLoginActivity extends BaseTransparentActivity implements CallBackListener, LinkListener, LoginListener {
    /**
     * Static state shared across instances. The entry points below set it, onCreate and onFinish
     * read it, and onFinish resets linkMode.
     */
    private static LoginListener loginListener;
    private static LinkListener linkListener;
    private static boolean linkMode = false;
    private static ArrayList<AccountBean> accountList;
    private static boolean historyLogin = false;
    private static boolean quickLogin = false;
    private static String accountId = "";
    private static String token = "";
    /**
     * Window size mode read by getFloatWindowScale. It starts at 1 and changes only through
     * onChangeView.
     */
    private int viewSize = 1;

    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        if (viewSize == 1) {
            Log.d("use viewSize 1");
            windowScale.landscapeWidthScale = 0.515625f;
            windowScale.landscapeHeightScale = 0.8611111f;
            windowScale.portraitWidthScale = 0.9166667f;
            windowScale.portraitHeightScale = 0.484375f;
        } else if (viewSize == 2) {
            Log.d("use viewSize 2");
            windowScale.landscapeWidthScale = 0.515625f;
            windowScale.landscapeHeightScale = 0.39814815f;
            windowScale.portraitWidthScale = 0.9166667f;
            windowScale.portraitHeightScale = 0.22395833f;
        }
    }

    /**
     * Sets history or phone-login mode and clears the quick and link flags, so onCreate picks the
     * right fragment. FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
     */
    public static void login(Context context, boolean history, LoginListener listener) {
        loginListener = listener;
        historyLogin = history;
        quickLogin = false;
        linkMode = false;
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as login, but with quickLogin set so onCreate shows QuickLoginFragment.
     */
    public static void quickLogin(Context context, LoginListener listener) {
        loginListener = listener;
        quickLogin = true;
        historyLogin = false;
        linkMode = false;
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Saves the account id and token for PhoneLoginFragment and sets linkMode, so a cancel goes to
     * linkListener instead of loginListener. loginListener is left unchanged here.
     */
    public static void link(Context context,
                            String accountId, String token, ArrayList<AccountBean> canLinks, LinkListener listener) {
        linkListener = listener;
        accountList = canLinks;
        linkMode = true;
        quickLogin = false;
        historyLogin = false;
        PhoneLoginActivity.accountId = accountId;
        PhoneLoginActivity.token=token;
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // historyLogin is checked before quickLogin. With both false, the phone fragment gets the
        // link arguments (linkMode is false for a login window).
        if (historyLogin) {
            addFragment(HistoricalAccountFragment.newInstance(), false);
        } else if (quickLogin) {
            addFragment(QuickLoginFragment.newInstance(), false);
        } else {
            addFragment(PhoneLoginFragment.newInstance(linkMode, accountId, token), false);
        }
        hideBackButton();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, system back comes through this callback and is treated as a
            // cancel.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            onFinish(true);
                        }
                    });
        }
    }

    @Override
    public void onFinish(boolean isFromCancel) {
        Log.d("onFinish");
        // Only a cancel notifies anyone. linkMode decides whether loginListener or linkListener
        // receives it.
        if (loginListener != null && isFromCancel && !linkMode) {
            loginListener.onLoginCancel();
        }
        if (linkListener != null && isFromCancel && linkMode) {
            linkListener.onCancel();
        }
        // Resetting linkMode stops a later finish from routing a cancel to linkListener unless
        // link runs again.
        linkMode = false;
        finish();
    }

    /**
     * This overload always adds the fragment to the back stack.
     */
    public void onAddFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    @Override
    public void onAddFragment(BaseFragment fragment, boolean addToBackStack) {
        addFragment(fragment, addToBackStack);
    }

    @Override
    public void onBackPress() {
        Log.d("PhoneLoginActivity onBackPress");
        // The onBackPressed override below only logs. Default back behaviour therefore happens
        // only when a fragment calls this method.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Log.d("PhoneLoginActivity onBackPressed");
    }

    public void onReplaceFragment(BaseFragment fragment) {
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (QQApi.getInstance().isInited()) {
            QQApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
        } else {
            Log.d("未配置qq跳过");
        }
    }

    @Override
    public void onLoginSuccess(String loginQuery) {
        Log.d("PhoneLoginActivity call onLoginSuccess");
        if (loginListener != null) {
            loginListener.onLoginSuccess(loginQuery);
        }
    }

    @Override
    public void onLoginFail(String errorMsg) {

        Log.d("PhoneLoginActivity call onLoginFail");
        if (loginListener != null) {
            loginListener.onLoginFail(errorMsg);
        }

    }

    @Override
    public void onLoginCancel() {
        Log.d("call onLoginCancel");
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void onLogoutSuccess() {
        Log.d("call onLogoutSuccess");
        if (loginListener != null) {
            loginListener.onLogoutSuccess();
        }
    }

    @Override
    public void onSuccess(String query) {
        if (linkListener != null) {
            linkListener.onSuccess(query);
        }
    }

    @Override
    public void onFail(String errorMsg) {
        if (linkListener != null) {
            linkListener.onFail(errorMsg);
        }
    }

    @Override
    public void onCancel() {
        if (linkListener != null) {
            linkListener.onCancel();
        }
    }

    @Override
    public void onChangeView(int viewSize) {
        Log.d("onChangeView");
        this.viewSize = viewSize;
        changeView(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("onConfigurationChanged");
    }
}
