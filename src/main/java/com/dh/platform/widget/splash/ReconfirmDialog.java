/*
 * Shows a short confirmation prompt that reuses the notice layout, with the title hidden and a
 * body built from two agreement link fragments supplied by UserAgreedUtils. The user's choice is
 * reported through a UserAgreedDialog.MessageListener. onCreateView sets up a transparent,
 * centered, non-focusable window and calls initview, and onStart then fixes the window size from
 * the landscape flag. Either button reports a code through onBack and then closes the dialog.
 */
package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

public class ReconfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView dh_dialog_health_game_title;
    private AgreementTextView dh_dialog_health_game_content;
    private Button dh_dialog_btn_1, dh_dialog_btn_2;

    private static String title;
    private static String dialogContent;
    private UserAgreedDialog.MessageListener messageListener;

    public ReconfirmDialog() {
    }

    public static ReconfirmDialog newInstance(String title, String noticeContent) {
        Bundle args = new Bundle();
        ReconfirmDialog fragment = new ReconfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Height is 600 before px2abpx in both orientations. Only the width changes: 990 in
        // portrait, and 1050 when the config flag is true or missing.
        int dialogHeight = 600, dialogWeight = 990;
        /**
         * 设置dialog宽度
         */
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        Bundle sp = DHFramework.getInstance().getConf(mActivity).DATA;
        boolean isLandScape = sp.getBoolean("isLandScape", true);
        if (isLandScape) {
            dialogHeight = 600;
            dialogWeight = 1050;
        }
        Log.d("h:" + dialogHeight + "|w:" + dialogWeight);
        dialogHeight = px2abpx(mActivity, dialogHeight);
        dialogWeight = px2abpx(mActivity, dialogWeight);
        Log.d("h:" + dialogHeight + "|w:" + dialogWeight);

        layoutParams.width = dialogWeight;
        layoutParams.height = dialogHeight;
        window.setAttributes(layoutParams);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice", mActivity), container, false);
        /**
         * 设置dialog背景透明度
         */
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);//将Window背景设置为透明，那么Dialog背景就是透明的
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // FLAG_NOT_FOCUSABLE is added to the window flags (the dim among them), so this window
            // does not take input focus.
            windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(windowParams);
            window.setDimAmount(0.3f);
        }
        // Touching outside does not dismiss the dialog, so one of the two buttons has to be used.
        getDialog().setCanceledOnTouchOutside(false);

        initview(view);

        return view;
    }

    private void initview(View view) {
        dh_dialog_health_game_content = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));
        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);

        // The shared layout's title view is hidden, and button 1 is relabelled as the refusal
        // button. Button 2 keeps the label from the layout.
        dh_dialog_health_game_title.setVisibility(View.GONE);

        dh_dialog_btn_1.setText("拒绝");
        // The fragments at index 0 and 1 are HTML links from UserAgreedUtils, joined into one
        // sentence. The link listener below receives taps on them.
        String linkText = "阅读并同意" +
                UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "和" +
                UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "后方可进入游戏体验。";
        dh_dialog_health_game_content.setText(linkText);
        // Text size 16, grey body text, orange links, and no checkbox.
        dh_dialog_health_game_content.setTextSize(16);
        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();

        // A tapped link opens PrivacyPolicyTipsDialog on top, passing the value the view hands
        // back.
        dh_dialog_health_game_content.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
            @Override
            public void onLinkClicked(String html) {
                Log.d("url:" + html);
                PrivacyPolicyTipsDialog dialog = PrivacyPolicyTipsDialog.newInstance(html);
                dialog.showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refusal reports 31 with "fail" and acceptance reports 30 with "ok". Both then dismiss,
        // so the listener has to carry on the flow by itself.
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                messageListener.onBack(31, "fail");
            }
            dismissDialog();
        } else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                messageListener.onBack(30, "ok");
            }
            dismissDialog();
        }
    }

    /**
     * Stays null if never set. The buttons then only dismiss the dialog.
     */
    public void setMessageListener(UserAgreedDialog.MessageListener msgLis) {
        messageListener = msgLis;
    }
}
