/*
 * Shows a WeChat login QR code in a cancelable dialog and tells the owning ScanAuth when it
 * closes. The layout is built on the first show and reused, so later shows only swap the bitmap
 * and the ScanAuth reference.
 */
package com.dalvadex.login.channel.wechat.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dh.framework.utils.DHResourceUtils;

public class ScanDialog extends Dialog {

	protected ImageView mView;
	protected ScanAuth mAuth;

	public ScanDialog(Activity activity) {
		super(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Every dismissal, including a cancel by back key or outside touch, notifies the last ScanAuth
	 * passed to show so it can detach the SDK.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mAuth != null) {
			mAuth.onQrcodeDismiss();
		}
	}

	public void show(byte[] qrcode, ScanAuth auth) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(qrcode, 0, qrcode.length);
		show(bitmap, auth);
	}

	public void show(Bitmap bitmap, ScanAuth auth) {
		// Sizes are in dp rounded to pixels. At density 2 the window is 560 px wide, the padding
		// is 40 px, and the QR view is a 480 px square inset by the padding on each side.
		if (mView == null) {
			Window window = getWindow();
			Context context = getContext();
			float densityScale = context.getResources().getDisplayMetrics().density;
			int padding = (int) (20 * densityScale + .5f);
			int windowWidth = (int) (280 * densityScale + .5f);

			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				if (params != null) {
					params.width = windowWidth;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				}

				window.setGravity(Gravity.CENTER);
				window.setAttributes(params);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}

			FrameLayout layout = new FrameLayout(context);
			layout.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
			ImageView bgView = new ImageView(context);
			bgView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, (int) (windowWidth * 1.2861736334405145)));//按背景图的宽高比拉伸
			bgView.setImageResource(DHResourceUtils.getDrawable("dalvadex_scan_bg", context));
			layout.addView(bgView);
			mView = new ImageView(context);
			FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams((windowWidth - (padding << 1)), (windowWidth - (padding << 1)));
			viewParams.setMargins(padding, padding, padding, padding);
			mView.setLayoutParams(viewParams);
			layout.addView(mView);
			setContentView(layout);
		}
		// The auth is replaced on each show, so dismiss reports to the most recent caller.
		mAuth = auth;
		mView.setImageBitmap(bitmap);
		super.show();
	}

}
