/*
 * General-purpose dialog with a title, a body, two buttons and an optional close icon, with each
 * press forwarded to a ClickListener. newInstance stores the texts and the canCancel flag in the
 * arguments. onCreate reads them into fields, and onCreateView inflates the same
 * dalvadex_dialog_notice layout, styles the window and applies them. Texts left null or empty keep
 * whatever the layout defines, and the buttons are never hidden. onClick calls the matching
 * listener method before dismissing.
 */
package com.dalvadex.login.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.util.ResourceHelper;

/**
 * 通用的弹窗
 */
public class Dialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * This field is optional and stays null unless setClickListener is called. It is not restored
     * when the framework re-creates the fragment, so clicks then only dismiss.
     */
    private ClickListener clickListener;

    private String title;
    private String content;

    private String btn1Title;
    private String btn2Title;

    private TextView titleView;
    private TextView contentView;

    private Button btn1View;
    private Button btn2View;

    /**
     * This flag controls only whether the close icon is shown. It is never passed to
     * setCancelable, and outside touches are ignored either way.
     */
    private boolean canCancel;

    public Dialog() {

    }

    /**
     * @param title      标题
     * @param content    内容
     * @param canCancel  是否可以点击 × 取消
     * @param btn1Title  左侧按钮文本
     * @param btn2Title  右侧按钮文本
     */
    public static Dialog newInstance(String title, String content, String btn1Title, String btn2Title, boolean canCancel) {
        // These keys differ from the ones AlertDialog uses and must match the ones read in
        // onCreate.
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("title", title);
        args.putString("btn1", btn1Title);
        args.putString("btn2", btn2Title);
        args.putBoolean("canCancel", canCancel);
        Dialog fragment = new Dialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
            title = args.getString("title");
            btn1Title = args.getString("btn1");
            btn2Title = args.getString("btn2");
            // A missing flag reads as false, so the close icon is hidden by default.
            canCancel = args.getBoolean("canCancel");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_dialog_notice", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) { // 去边框
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(wl);
            window.setDimAmount(0.3f);
        }
        // Only outside touches are blocked here. setCancelable is not called, unlike in
        // AlertDialog.
        getDialog().setCanceledOnTouchOutside(false);

        // The close icon always gets the click listener. canCancel only switches its visibility,
        // and a GONE view receives no clicks.
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        if (canCancel) {
            View close = view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity));
            close.setVisibility(View.VISIBLE);
        } else {
            View close = view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity));
            close.setVisibility(View.GONE);
        }

        titleView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_title", mActivity));
        contentView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_health_game_content", mActivity));
        btn1View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_1", mActivity));
        btn2View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_2", mActivity));

        btn1View.setOnClickListener(this);
        btn2View.setOnClickListener(this);


        // Each text is applied only when it is non-empty, so null or "" keeps the layout's own
        // text rather than blanking it. The buttons stay visible either way.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (!TextUtils.isEmpty(btn1Title)) {
            btn1View.setText(btn1Title);
        }

        if (!TextUtils.isEmpty(btn2Title)) {
            btn2View.setText(btn2Title);
        }
        return view;
    }

    /**
     * Repeats the view wiring of onCreateView on an already inflated view, without the window
     * setup.
     */
    private void initViews(View view) {
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)).setOnClickListener(this);

        if (canCancel) {
            View close = view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity));
            close.setVisibility(View.VISIBLE);
        } else {
            View close = view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity));
            close.setVisibility(View.GONE);
        }

        titleView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_title", mActivity));
        contentView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_health_game_content", mActivity));
        btn1View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_1", mActivity));
        btn2View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_2", mActivity));

        btn1View.setOnClickListener(this);
        btn2View.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        if (!TextUtils.isEmpty(btn1Title)) {
            btn1View.setText(btn1Title);
        }

        if (!TextUtils.isEmpty(btn2Title)) {
            btn2View.setText(btn2Title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch notifies the listener first and then dismisses, the reverse of AlertDialog's
        // order. The close icon maps to onCancel, and an id that matches none of the three does
        // nothing.
        if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_1", mActivity)) {
            if (clickListener != null) {
                clickListener.onBtn1Clicked();
            }
            dismissDialog();
        } else if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_2", mActivity)) {
            if (clickListener != null) {
                clickListener.onBtn2Clicked();
            }
            dismissDialog();
        } else if (id == ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)) {
            if (clickListener != null) {
                clickListener.onCancel();
            }
            dismissDialog();
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The interface has one method per clickable control. A single click calls at most one of
     * them, and none is called when no listener is set.
     */
    public interface ClickListener {
        void onBtn1Clicked();

        void onBtn2Clicked();

        void onCancel();
    }
}
