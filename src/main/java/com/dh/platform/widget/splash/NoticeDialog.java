/*
 * Shows a centered, transparent-backed consent notice whose HTML body carries two agreement links,
 * then reports the user's button choice through MessageListener. newInstance stores the title and
 * content in the arguments Bundle, and onCreate reads them back. onCreateView inflates the layout
 * and configures the window, then initview binds the views and chooses the text. onStart sizes the
 * window from the landscape flag in the framework config. The body starts as a built-in default,
 * is replaced by the asset JSON entry for the cached agreement version when one exists, and is
 * replaced again by a short fixed notice whenever the title is non-empty.
 */
package com.dh.platform.widget.splash;

import android.content.Context;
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
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView dh_dialog_health_game_title;
    private AgreementTextView dh_dialog_health_game_content;
    private Button dh_dialog_btn_1, dh_dialog_btn_2;

    /**
     * Filled from the arguments Bundle in onCreate. title must be non-null by the time initview
     * runs, because its length is read there.
     */
    private String noticeContent, title;
    /**
     * Stays null until setMessageListener is called. Button clicks then report nothing, though
     * button 2 still dismisses the dialog.
     */
    private MessageListener messageListener;

    public NoticeDialog() {
    }

    /**
     * Values go into fragment arguments so they survive the system recreating the fragment. An
     * empty title lets initview keep the asset or default body.
     */
    public static NoticeDialog newInstance(String title, String noticeContent) {
        Bundle args = new Bundle();
        args.putString("content", noticeContent);
        args.putString("title", title);
        NoticeDialog fragment = new NoticeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Portrait size in pixels before px2abpx conversion. The landscape branch below replaces
        // both values with 930 high by 1050 wide.
        int dialogHeight = 1020, dialogWeight = 990;
        /**
         * 设置dialog宽度
         */
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        Bundle sp = DHFramework.getInstance().getConf(mActivity).DATA;
        // A config without this key counts as landscape, so 1050 by 930 is the size used by
        // default.
        boolean isLandScape = sp.getBoolean("isLandScape", true);
        if (isLandScape) {
            dialogHeight = 930;
            dialogWeight = 1050;
        }
        Log.d("h:" + dialogHeight + "|w:" + dialogWeight);
        // Both the raw and the converted sizes are logged, so the result of px2abpx on the current
        // device can be compared with the input.
        dialogHeight = px2abpx(mActivity, dialogHeight);
        dialogWeight = px2abpx(mActivity, dialogWeight);
        Log.d("h:" + dialogHeight + "|w:" + dialogWeight);

        layoutParams.width = dialogWeight;
        layoutParams.height = dialogHeight;

        window.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null only when the fragment was built with the bare constructor instead of
        // newInstance. Both fields then stay null.
        Bundle args = getArguments();
        if (args != null) {
            noticeContent = args.getString("content");
            title = args.getString("title");
        }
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
        // Touching outside the dialog does not close it, so the user has to answer with one of the
        // buttons.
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
        String linkText;
        // These link targets are shared by the default body and by the titled body further down.
        String haealthName = "https://passport.example/xy.html?scene=sdk";
        String privacyName = "https://passport.example/privacy.html?scene=sdk";

        // Fixed opening sentences that form the start of the default body built next.
        noticeContent = "欢迎您下载体验云帆网络游戏<br>" + "我们非常重视用户的隐私协议和个人信息保护，我们承诺不会泄露您的个人信息。为了提供更好的游戏体验，我们会根据您的授权获取和使用必要的信息，您可以仔细阅读";
        // 默认提示文字，附带用户协议和隐私政策链接
        linkText = noticeContent +
                "</a><a href=\"" + haealthName + "\"><b>《云帆用户服务协议》</b></a>和" +
                "<a href=\"" + privacyName + "\"><b>《云帆游戏用户隐私政策》</b></a>，若您点击“同意”，即可体验完整游戏服务和功能；若您点击“不同意”，将无法体验游戏服务和功能。" +
                "<br><br>请您着重关注：<br>" +
                "1、为了您可以正常游戏、游戏更新、日志文件保存和账号唯一性，我们将申请您的设备信息、文件权限。<br>" +
                "2、为了您获得更好、更丰富的游戏体验，我们会在必要的时候申请您的相机、语音和定位、短信辅助权限。";

        String strcountryCode = "";
        // Chooses the asset JSON key: the cached agreed version, or "common" when nothing is
        // cached. TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(CacheManager.getString("user_agreed_version"))) {
            strcountryCode = "common";
        } else {
            strcountryCode = CacheManager.getString("user_agreed_version");
        }

        Log.d("user_agreed_version:" + strcountryCode);
        // getAssetsContent reads and parses the asset file on every call, so this check is
        // followed by a second read that fetches the same value. A missing file, bad JSON or a
        // missing key all give null, which keeps the default body.
        if (!TextUtils.isEmpty(getAssetsContent(mActivity, strcountryCode))) {
            linkText = getAssetsContent(mActivity, strcountryCode);
        } else {
            Log.i("未配置温馨提醒文字信息");
        }

        // A non-empty title discards whichever body was chosen above and uses a short fixed notice
        // with the same two links.
        if (title.length() > 0) {
            dh_dialog_health_game_title.setText(title);
            linkText = "感谢您使用本游戏。<br>" + "您使用本游戏前应当阅读并同意 </a><a href=\"" + haealthName + "\"><b>《云帆用户协议》," +
                    "</b></a><a href=\"" + privacyName + "\"><b>《隐私协议》</b>" +
                    "<br>如您拒绝，将无法进入游戏。";
        }
        // Colors are passed as hex strings: grey for the body and orange for the links. The
        // AgreementTextView checkbox is hidden.
        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        dh_dialog_health_game_content.setText(linkText);
        // Each tapped link opens a PrivacyPolicyTipsDialog on top of this one, passing the link
        // value that the view hands back.
        dh_dialog_health_game_content.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
            @Override
            public void onLinkClicked(String html) {
                Log.d("url:" + html);
                PrivacyPolicyTipsDialog dialog = PrivacyPolicyTipsDialog.newInstance(html);
                dialog.showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }

    /**
     * Returns the string stored under key in the asset file's top-level JSON object, or null on a
     * read or parse error. JSONObject.getString also throws when the key is absent, so that case
     * returns null as well. Lines are appended without separators before parsing.
     */
    private String getAssetsContent(Context context, String key) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("sdk_peimissions_config.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            bufReader.close();
            inputReader.close();
            JSONObject jObj = new JSONObject(builder.toString());
            String content = jObj.getString(key);
            return content;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Button ids are looked up by resource name, the same way initview found the buttons.
        int id = v.getId();
        // Button 1 reports code 1 with "fail" and leaves the dialog open, so whatever happens next
        // is up to the listener.
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                messageListener.onSuccess(1, "fail");
            }
        } else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                messageListener.onSuccess(0, "ok");
            }
            dismissDialog();
        }
    }

    public void setMessageListener(MessageListener msgLis) {
        messageListener = msgLis;
    }

    /**
     * Callback for the user's choice. onSuccess carries the code, 0 or 1, that onClick picks.
     */
    public interface MessageListener {
        void onSuccess(int code, String msg);

        void onFail(String msg);
    }

}
