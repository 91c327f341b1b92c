package com.dalvadex.login.common.listener;

import com.dalvadex.common.base.BaseFragment;

/** What the login window's pages ask of the window that hosts them. */
public interface CallBackListener {
    void onAddFragment(BaseFragment fragment, boolean addToBackStack);

    void onReplaceFragment(BaseFragment fragment, boolean addToBackStack);

    void onBackPress();

    void onChangeView(int viewSize);

    void onFinish(boolean isFromCancel);
}
