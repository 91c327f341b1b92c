/*
 * Shows the one-tap login screen: the carrier name and phone number from ShanyanApi, a login
 * button, and an agreement line with links. onCreate looks up the host's CallBackListener and
 * LoginListener, and onCreateView inflates the layout and binds the widgets. onClick either swaps
 * in PhoneLoginFragment or, once the agreement box is checked, runs ShanyanApi.doLogin behind a
 * loading dialog. Results go to LoginService and to the host listener. Layouts and ids are
 * resolved by resource name through ResourceHelper.
 */
package com.dalvadex.login.ui.quick;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.account.LoginService;
import com.dalvadex.login.channel.shanyan.ShanyanApi;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.ui.phone.PhoneLoginFragment;

public class QuickLoginFragment extends BaseFragment implements View.OnClickListener {

  private View view;
  AgreementTextView agreementTextView;
  private CallBackListener callBackListener;

  private TextView telecomTextView;
  private TextView phoneNumTextView;
  private Button loginButton;

  private LoginListener loginListener;
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }


  public static QuickLoginFragment newInstance() {

    QuickLoginFragment fragment = new QuickLoginFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both host callbacks are fetched before any view exists, and onClick uses them without
    // further lookup.
    callBackListener = getActivityCallback(CallBackListener.class);
    loginListener = getActivityCallback(LoginListener.class);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d("onCreateView");
    // The layout and every id below are looked up by string name, so renaming a resource breaks
    // the lookup rather than the build.
    View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_quick_login_fragment", mContext), container, false);
    bindViews(view);
    return view;
  }

  private void bindViews(View view) {
    view.findViewById(ResourceHelper.getIdRes("dalvadex_tv_btn_change", mContext)).setOnClickListener(this);
    telecomTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_quick_telecom", mContext));
    telecomTextView.setText(ShanyanApi.getInstance().getTelecom());
    phoneNumTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_quick_phonenum", mContext));
    phoneNumTextView.setText(ShanyanApi.getInstance().getNumber());
    loginButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_login", mContext));
    loginButton.setOnClickListener(this);
    agreementTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));

    // Builds HTML from a fixed lead-in and a bold link to the ShanyanApi protocol URL. The
    // protocol name is wrapped in 《》, so a name N shows as 《N》. UserAgreedUtils link spans 0 and 1
    // follow, joined by "、".
    String content = "我已阅读并同意" + "<a href=\"" + ShanyanApi.getInstance().getProtocolUrl() + "\"><b>" +
            "《" + ShanyanApi.getInstance().getProtocolName() + "》" + "</b></a>"
            + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)
            + "、" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1);
    agreementTextView.setText(content);
    // Taps on any link in the agreement text open that URL through the view's own showPage.
    agreementTextView.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
      @Override
      public void onLinkClicked(String url) {
        agreementTextView.showPage(url, mActivity);
      }
    });
    // Logged on every bind, and so on each onCreateView, not only the first time the screen
    // appears.
    DHLogger.d("430034::SDK_CLIENT_SHOW_SHANYAN", "401", DHLogJson.Json().log("打开闪验登录界面").toJson());
  }

  private void bindViews() {
    view.findViewById(ResourceHelper.getIdRes("dalvadex_tv_btn_change", mContext)).setOnClickListener(this);
    telecomTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_quick_telecom", mContext));
    telecomTextView.setText(ShanyanApi.getInstance().getTelecom());
    phoneNumTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_quick_phonenum", mContext));
    phoneNumTextView.setText(ShanyanApi.getInstance().getNumber());
    loginButton = view.findViewById(ResourceHelper.getIdRes("dalvadex_btn_login", mContext));
    loginButton.setOnClickListener(this);
    agreementTextView = view.findViewById(ResourceHelper.getIdRes("dalvadex_register_atv", mContext));
    String content = "我已阅读并同意" + "<a href=\"" + ShanyanApi.getInstance().getProtocolUrl() + "\"><b>" +
            "《" + ShanyanApi.getInstance().getProtocolName() + "》" + "</b></a>"
            + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)
            + "、" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1);
    agreementTextView.setText(content);
    agreementTextView.setOnLinkClickedListener(new AgreementTextView.OnLinkClickedListener() {
      @Override
      public void onLinkClicked(String url) {
        agreementTextView.showPage(url, mActivity);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Ids are runtime values resolved by name, which is why this is an if-else chain and not a
    // switch.
    if (id == ResourceHelper.getIdRes("dalvadex_tv_btn_change", mContext)) {
      DHLogger.d("430035::SDK_CLIENT_SHANYAN_CLICK_OTHER", "401",
              DHLogJson.Json().log("打开闪验登录界面 切换其他登录方式").toJson());
      // Swaps this screen for phone login, passing false and two empty strings to newInstance,
      // with true as the second argument.
      callBackListener.onReplaceFragment(PhoneLoginFragment.newInstance(false,"",""), true);
    } else if (id == ResourceHelper.getIdRes("dalvadex_btn_login", mContext)) {


      // Login only starts once the agreement box is checked; otherwise showDialog is called on the
      // agreement view and nothing is sent.
      if (agreementTextView.isChecked()) {
        DHLogger.d("430006::SDK_CLIENT_LOGIN_SHANYAN", "401", DHLogJson.Json().log("闪验点击登录").toJson());

        // A new dialog is made on each click, and each of the three result paths below dismisses
        // it.
        LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.showDialog();
        ShanyanApi.getInstance().doLogin(mActivity, new LoginListener() {
          @Override
          public void onLoginSuccess(String s) {
            // Copies the cached shanyan_channelId into login_channelId before handleLoginResult
            // runs, so code reached from that call sees this channel.
            CacheManager.put("login_channelId", CacheManager.getString("shanyan_channelId"));
            LoginService.getInstance().handleLoginResult(mActivity, s, loginListener);
            loadingDialog.dismissDialog();
            // On success the host is closed through onFinish(false). The host's LoginListener is
            // reached only through LoginService here.
            callBackListener.onFinish(false);
          }

          @Override
          public void onLoginFail(String s) {
            loadingDialog.dismissDialog();
            // Failure and cancel only close the dialog and forward to the host listener, so this
            // screen stays open for another try.
            loginListener.onLoginFail(s);
          }

          @Override
          public void onLoginCancel() {
            loadingDialog.dismissDialog();
            loginListener.onLoginCancel();
          }

          // Logout events from the login call are ignored on this screen.
          @Override
          public void onLogoutSuccess() {

          }
        });
      }else {
        agreementTextView.showDialog(v,mActivity);
      }
    }

  }

    /**
     * Static link listener that holds the fragment explicitly and opens a tapped link through that
     * fragment's agreement view and activity, like the anonymous listener in bindViews.
     */
    private static class AgreementLinkListener implements AgreementTextView.OnLinkClickedListener {
        private QuickLoginFragment fragment;
        @Override
        public void onLinkClicked(String url) {
            fragment.agreementTextView.showPage(url,fragment.mActivity);
        }

        AgreementLinkListener(QuickLoginFragment fragment) {
            this.fragment = fragment;}}
}
