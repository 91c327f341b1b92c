/*
 * Displays an agreement page in a transparent activity. jumpToProtocol starts it with a title and
 * a url as intent extras, and onCreate reads them back and adds a ProtocolWebFragment built from
 * them. Child fragments drive the activity through onFinish, onAddFragment and onBackPress. The
 * floating window uses a scale of 1 in both orientations.
 */
package com.dalvadex.login.ui.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dh.logsdk.log.Log;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.base.BaseTransparentActivity;

public class ProtocolWebActivity extends BaseTransparentActivity {

  private String title;
  private String url;
  private int type;


  /**
   * The extra keys "title" and "url" must match the keys onCreate reads.
   */
  public static void jumpToProtocol(Context context, String title, String url) {
    Intent intent = new Intent(context, ProtocolWebActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideBackButton();
    hideLogo();
    Intent intent = getIntent();
    // Without an intent, title and url stay null, and the fragment is created with nulls.
    if (intent != null) {
      title = intent.getStringExtra("title");
      url = intent.getStringExtra("url");
    }
    loadProtocolFragment();
  }


  /**
   * 加载协议页面
   */
  private void loadProtocolFragment() {
    // Passes false here, while onAddFragment passes true for fragments that children add later.
    addFragment(ProtocolWebFragment.newInstance(title, url), false);
  }


  @Override
  public void onFinish(boolean isSuccess) {
    Log.d("onFinish");
    finish();
  }

  public void onFinish() {
    this.finish();
  }

  public void onAddFragment(BaseFragment targetFragment) {
    addFragment(targetFragment, true);
  }

  public void onReplaceFragment(BaseFragment targetFragment) {

  }

  public void onBackPress() {
    super.onBackPressed();
  }

  @Override
  public void getFloatWindowScale(WindowScale windowScale) {
    // All four scales are 1, so the window keeps the same proportions in landscape and portrait.
    windowScale.landscapeWidthScale = 1f;
    windowScale.landscapeHeightScale = 1f;
    windowScale.portraitWidthScale = 1f;
    windowScale.portraitHeightScale = 1f;
  }


  /**
   * The empty body means the system back key does nothing here; only onBackPress reaches the
   * default back handling.
   */
  @Override
  public void onBackPressed() {

  }
}
