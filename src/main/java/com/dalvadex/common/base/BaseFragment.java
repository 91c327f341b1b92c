/*
 * A support-library fragment base that logs its lifecycle callbacks and keeps the attached
 * activity in two fields. isLandScape and getActivityCallback both read that activity, so they
 * work only after onAttach has run.
 */
package com.dalvadex.common.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.logsdk.log.Log;

public class BaseFragment extends Fragment {
    public Activity mActivity;
    public Activity mContext;
    protected View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i("----> onAttach");
        // Both fields hold the same activity; mContext is the one read by the helpers below.
        mContext = activity;
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("----> onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("----> onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("----> onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("----> onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("----> onDestroy!");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("----> onDestroyView!");

    }

    //标识当前屏幕类型
    public boolean isLandScape() {
        // Only the landscape orientation gives true; portrait and an undefined orientation both
        // fall through to false.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Returns the host activity cast to the given interface, or null when the fragment is not
     * attached or the host does not implement it, so callers must check for null.
     */
    protected <T> T getActivityCallback(Class<T> ifsCls) {

        T ins = null;

        if (mContext != null && ifsCls.isAssignableFrom(mContext.getClass())) {
            ins = (T) mContext;
        }
        return ins;
    }

}
