/*
 * Shows a welcome banner at the top of the screen with the player's name and avatar, then
 * dismisses itself after a two-second countdown. newInstance puts the account and icon URL into
 * static fields. onCreate replaces them with the nickname and head image URL from LoginService
 * when those are non-empty and not the text "null". onCreateView styles the window, builds the
 * timer and fills the views. onViewStateRestored starts the timer once a showing activity exists,
 * and onDestroyView cancels it; when the timer finishes, the dialog closes and the optional
 * callback's onShowComplete runs.
 */
package com.dalvadex.login.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.logsdk.log.Log;
import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.util.ResourceHelper;
import com.dalvadex.login.account.LoginService;

import net.tsz.afinal.FinalBitmap;

public class WelcomeDialog extends BaseDialogFragment {
	
	private CountDownTimer countDownTimer;
	/**
	 * This flag guards the timer so that start runs only while the timer is idle and cancel only
	 * while it is counting. Both methods that change it are synchronized on the dialog.
	 */
	private boolean counting = false;
	
	private ImageView avatarView;
	private TextView nameView;
	
	/**
	 * These fields are static, so every WelcomeDialog shares the values, and they persist between
	 * showings until newInstance or onCreate replaces them.
	 */
	private static String account="";
    private static String iconUrl = "";
	
	public WelcomeDialog() {}
	
	public static WelcomeDialog newInstance(final String account,final String iconurl) {
		final Bundle bundle = new Bundle();
		// The bundle stays empty, so the values travel only through the static fields.
		WelcomeDialog.account = account;
		WelcomeDialog.iconUrl = iconurl;
		final WelcomeDialog fragment = new WelcomeDialog();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		final Window win = getDialog().getWindow();
		WindowManager.LayoutParams attrLp = win.getAttributes();
		attrLp.gravity = Gravity.TOP;
		win.setAttributes(attrLp);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String nickname = LoginService.getInstance().getNickname(mActivity);
		// A nickname that is empty or is the text "null" leaves in place the account given to
		// newInstance. The head image URL below follows the same rule.
		if (nickname.length() > 0 && !"null".equals(nickname)) {
			account = nickname;
		}
		String headimgurl = LoginService.getInstance().getHeadImgUrl(mActivity);
		if (headimgurl.length() > 0 && !"null".equals(headimgurl)) {
			iconUrl = headimgurl;
		}
		Log.d("nickname:" + nickname);
		Log.d("headimgurl:" + iconUrl);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_dialog_welcome", mActivity), container, false);
		
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		
		final Window win = getDialog().getWindow();
		if (win != null) {
			win.setBackgroundDrawableResource(android.R.color.transparent);
			win.setGravity(Gravity.TOP);
			
			final WindowManager.LayoutParams attrLp = win.getAttributes();
			// Assigning here instead of OR-ing leaves FLAG_NOT_FOCUSABLE as the window's only
			// flag, so the dialog window takes no key focus.
			attrLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			win.setAttributes(attrLp);
			win.setDimAmount(0.0f);
		}
		
		// The timer runs 2000 ms with a tick every 1000 ms. Each tick logs the whole seconds left,
		// and onFinish dismisses the dialog before calling the callback.
		countDownTimer = new CountDownTimer(2000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				Log.v("onTick:" + "  " + millisUntilFinished / 1000);
			}
			
			@Override
			public void onFinish() {
				Log.v("onFinish");
				dismissDialog();
				if (callBack != null) {
					callBack.onShowComplete();
				}
			}
		};
		
		initViews(view);
		
		return view;
	}
	

	private void initViews(View view) {
		avatarView = view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_dialog_welcome", mActivity));
		nameView = view.findViewById(ResourceHelper.getIdRes("dalvadex_tv_dialog_welcome", mActivity));
		final String htmlStr = account + "&nbsp&nbsp&nbsp&nbsp<b>欢迎回来!</b>";
		nameView.setText(Html.fromHtml(htmlStr));
		FinalBitmap bitmapLoader = FinalBitmap.create(mActivity);
		Log.d("account:" + account + "|" + "iconurl:" + iconUrl);
		// With an empty URL no image load starts, and the avatar keeps what the layout gives it.
		if(iconUrl.length()>0){
            bitmapLoader.display(avatarView, iconUrl);
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.d("onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
		// The countdown starts here only when getShowActivity returns an activity; otherwise this
		// callback starts no timer.
		final Activity activity = getShowActivity();
		if (activity != null) {
			startCountDown();
		} 
	}
	
	private synchronized void startCountDown() {
		Log.d("startCountDown");
		if (countDownTimer != null && !counting) {
			countDownTimer.start();
			counting = true;
		}
	}
	
	private synchronized void cancelCountDown() {
		Log.d("cancelCountDown");
		if (countDownTimer != null && counting) {
			countDownTimer.cancel();
			counting = false;
		}
	}
	
	@Override
	public void onDestroyView() {
		cancelCountDown();
		super.onDestroyView();
		// Nulling the timer after cancelling turns later start or cancel calls into no-ops until
		// onCreateView builds a new timer.
		countDownTimer = null;
	}
	
	@Override
	public void showDialog(Activity activity, String tag) {
		
		super.showDialog(activity, tag);
		
	}
	
	private DialogCallBack callBack;
	
	public void setDialogCallBack(DialogCallBack callBack){
		this.callBack = callBack;
	}
	
	public static interface DialogCallBack{
		void onShowComplete();
	}
}
