/*
 * A retained dialog fragment base that adds itself to a host activity's fragment manager, sizes
 * its window each time it starts, and holds back dismiss or cancel requests made while no dialog
 * is showing. showDialog keeps the host in a weak reference, removes any fragment already under
 * the same tag, adds this one and commits even after state is saved. dismissDialog and
 * cancelDialog act at once when the dialog is showing; otherwise they set cancelPending, which
 * onStart turns into a cancelDialog call. onDismiss clears the host reference and the pending
 * flag, so a later showDialog starts fresh.
 */
package com.dalvadex.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class BaseDialogFragment extends DialogFragment {

    public final String TAG = getClass().getSimpleName();
    /**
     * Set by dismissDialog or cancelDialog when no dialog is showing yet; cleared in onCreate and
     * onDismiss.
     */
    private boolean cancelPending = false;
    /**
     * Host from onAttach; onStart needs it to scale the window size, so onStart must not run
     * before attach.
     */
    public Activity mActivity;
    /**
     * Written only by showDialog, so getShowActivity returns null until showDialog has run.
     */
    private WeakReference<Activity> activityRef;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "----> onCreate");

        super.onCreate(savedInstanceState);

        cancelPending = false;
        // The instance survives configuration changes, so cancelPending and the fields set by
        // callers are kept across rotation.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);

    }

    @Override
    public void onStart() {
        super.onStart();

        // DialogFragment's own onStart shows the dialog, so by this point a pending request finds
        // it showing and cancels it right away.
        if (cancelPending) {
            cancelDialog();
        }

        Dialog dl = getDialog();
        Window window = dl.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape", true);

        Log.d("h:930" + "|" + "w:990");

        // Both sides are fixed design-pixel sizes, 930 high and 990 wide, scaled to this screen;
        // the same size is used in either orientation.
        int height = ScreenUtil.px2abpx(mActivity, 930.0F);
        int width = ScreenUtil.px2abpx(mActivity, 990.0F);

        Log.d("h:" + height + "|" + "w:" + width);

        lp.width = width;
        lp.height = height;

        window.setAttributes(lp);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * 如果getDialog()不是null，且正在显示，则直接dismissAllowingStateLoss；
     * 否则标记cancelPending = true，在onStart()时调用cancelDialog()
     */
    public void dismissDialog() {
        Dialog dialog = getDialog();

        // A request that arrives before the dialog exists or while it is hidden is stored rather
        // than lost, and it runs as a cancel at the next onStart.
        if (dialog != null && dialog.isShowing()) {
            Log.v("dismissDialog");
            dismissAllowingStateLoss();
        } else {
            cancelPending = true;
        }
    }

    /**
     * 如果getDialog()不是null，且正在显示，则直接dialog.cancel()；
     * 否则标记cancelPending = true，在onStart()时触发
     */
    public void cancelDialog() {
        Dialog dialog = getDialog();

        if (dialog != null && dialog.isShowing()) {
            Log.v("cancelDialog");
            dialog.cancel();
        } else {
            cancelPending = true;
        }
    }


    /** A size in the design's pixels, scaled to this screen (ScreenUtil.px2abpx). */
    public int px2abpx(Activity activity, int px) {
        return ScreenUtil.px2abpx(activity, px);
    }

    public Activity getShowActivity() {
        Activity host = activityRef == null ? null : activityRef.get();

        Log.v("host: " + (host == null ? null : host.getLocalClassName()));

        return host;
    }

    public void showDialog(Activity act, String tag) {

        // Must be set before getShowActivity is called below, otherwise the host is always null.
        this.activityRef = new WeakReference<Activity>(act);

        Activity host = getShowActivity();
        if (host != null) {
            FragmentManager fm = host.getFragmentManager();
            Fragment df = fm
                    .findFragmentByTag(tag);
            FragmentTransaction ft = fm.beginTransaction();
            // The old fragment is removed in the same transaction, so only this instance stays
            // under the tag.
            if (df != null) {
                Log.d("aleady add:" + df + " remove");
                ft.remove(df);
            }
            ft.add(this, tag);
            // Commits without throwing even if the host has already saved its state; that state
            // may then be lost on restore.
            ft.commitAllowingStateLoss();
        } else {
            Log.v("not attach to Activity");
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("onDismiss");
        // Resetting here lets the same instance be shown again without an old host or a leftover
        // cancel request.
        if (activityRef != null) {
            activityRef.clear();
        }
        this.activityRef = null;
        this.cancelPending = false;
    }
}
