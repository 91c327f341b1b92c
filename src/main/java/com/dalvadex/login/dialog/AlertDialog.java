/*
 * Shows a modal notice with up to two buttons and reports the choice to a MessageListener.
 * newInstance packs the title, body and two button labels into the fragment arguments, and
 * onCreate copies them into fields. onCreateView inflates the dalvadex_dialog_notice layout,
 * styles the window and binds those fields to the views. The close icon is hidden, and the dialog
 * cannot be cancelled by an outside touch or the back key, so only the two buttons dismiss it.
 * onClick dismisses first and then tells the listener, which must be set through
 * setMessageListener before a click to receive anything.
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
import com.dalvadex.login.common.listener.MessageListener;

public class AlertDialog extends BaseDialogFragment implements View.OnClickListener {

    private String title;
    private String content;

    private String btn1Title;
    private String btn2Title;

    private TextView titleView;
    private TextView contentView;

    private MessageListener messageListener;

    private Button btn1View;
    private Button btn2View;

    /**
     * The framework re-creates the fragment through this public no-argument constructor, so state
     * arrives only through the arguments set in newInstance.
     */
    public AlertDialog() {

    }

    /**
     * @param title     标题
     * @param content   内容
     * @param btn1Title 左侧按钮文本
     * @param btn2Title 右侧按钮文本
     */
    public static AlertDialog newInstance(String title, String content, String btn1Title, String btn2Title) {
        // Each value is stored under a fixed key that onCreate reads back. A key changed here must
        // change there too, or the field stays null.
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("diaolog_title", title);
        args.putString("btn1_title", btn1Title);
        args.putString("btn2_title", btn2Title);
        AlertDialog fragment = new AlertDialog();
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
        // Arguments are restored with the fragment, so the texts survive re-creation. If no
        // arguments were set, all four fields stay null.
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
            title = args.getString("diaolog_title");
            btn1Title = args.getString("btn1_title");
            btn2Title = args.getString("btn2_title");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_dialog_notice", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) { // 去边框
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame, and the 0.3 dim darkens the screen behind it lightly.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wl = window.getAttributes();
            // FLAG_NOT_FOCUSABLE is added to the window's flags (the dim among them), so the window
            // does not take key input focus.
            wl.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(wl);
            window.setDimAmount(0.3f);
        }
        getDialog().setCanceledOnTouchOutside(false);
        // With the close icon hidden below, the two buttons are the only on-screen way to close
        // the dialog. If both titles are empty, both buttons are hidden and nothing on screen
        // closes it.
        getDialog().setCancelable(false);
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        //去掉关闭小布按钮
        View close = view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity));
        close.setVisibility(View.GONE);

        btn1View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_1", mActivity));
        btn2View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_2", mActivity));
        titleView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_title", mActivity));
        contentView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_health_game_content", mActivity));
        //左边按钮设置失败的背景资源，右边则反之
        btn1View.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", mActivity));
        btn2View.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", mActivity));

        btn1View.setOnClickListener(this);
        btn2View.setOnClickListener(this);

        // setText with a null string shows empty text, so missing arguments give a blank title or
        // body rather than an error.
        contentView.setText(content);

        titleView.setText(title);

        btn1View.setText(btn1Title);

        btn2View.setText(btn2Title);

        // An empty or null label removes the button entirely (GONE, not INVISIBLE), so it takes no
        // space in the layout.
        if (TextUtils.isEmpty(btn1Title)) {
            btn1View.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(btn2Title)) {
            btn2View.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Repeats the view wiring of onCreateView on an already inflated view, without the window
     * setup.
     */
    private void initViews(View view) {
        view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)).setOnClickListener(this);
        View close = view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity));
        close.setVisibility(View.GONE);

        btn1View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_1", mActivity));
        btn2View = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_btn_2", mActivity));
        titleView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_title", mActivity));
        contentView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_health_game_content", mActivity));
        //左边按钮设置失败的背景资源，右边则反之
        btn1View.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_fail", mActivity));
        btn2View.setBackgroundResource(ResourceHelper.getDrawableRes("dalvadex_dialog_btn_nor", mActivity));

        btn1View.setOnClickListener(this);
        btn2View.setOnClickListener(this);

        contentView.setText(content);

        titleView.setText(title);

        btn1View.setText(btn1Title);

        btn2View.setText(btn2Title);

        if (TextUtils.isEmpty(btn1Title)) {
            btn1View.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(btn2Title)) {
            btn2View.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name at runtime, so these names must match the ids in the
        // dalvadex_dialog_notice layout.
        int id = v.getId();
        // The right button reports success with code 0 and message "ok", and the left one reports
        // failure with a fixed message. Both branches dismiss before the callback. Any other id,
        // including the hidden close icon, falls through with no effect.
        if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_2", mActivity)) {
            dismissDialog();
            if (messageListener != null) {
                messageListener.onSuccess(0, "ok");
            }
        } else if (id == ResourceHelper.getIdRes("dalvadex_dialog_btn_1", mActivity)) {
            dismissDialog();
            if (messageListener != null) {
                messageListener.onFail("取消登录");
            }
        }
    }

    /**
     * The listener is kept only in this field, not in the arguments, so after the system
     * re-creates the fragment none is set and clicks just dismiss.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
