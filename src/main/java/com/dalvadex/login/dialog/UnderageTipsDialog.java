/*
 * Shows a centered tips dialog whose notice text is passed in through the fragment arguments.
 * newInstance stores the notice under the "notice" key, and onCreate reads it back into the field.
 * onCreateView inflates the layout, styles the window and then calls initViews, which fills the
 * text and wires the close button. Tapping close dismisses the dialog and then calls the optional
 * callback's onSuccess.
 */
package com.dalvadex.login.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.util.ResourceHelper;

public class UnderageTipsDialog extends BaseDialogFragment implements View.OnClickListener{
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private String notice = "";
	
	public UnderageTipsDialog() {
	}
	
	/**
	 * The notice travels in the arguments bundle, which Android keeps across fragment recreation,
	 * so onCreate can read it again after a restore.
	 */
	public static UnderageTipsDialog newInstance(final String notice) {
		final Bundle bundle = new Bundle();
		bundle.putString("notice",notice);
		final UnderageTipsDialog fragment = new UnderageTipsDialog();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			notice = args.getString("notice");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View view = inflater.inflate(ResourceHelper.getLayoutRes("dalvadex_dialog_underage_tips", mActivity), container, false);
		
		final Window win = getDialog().getWindow();
		if (win != null) {
			win.setBackgroundDrawableResource(android.R.color.transparent);
			win.setGravity(Gravity.CENTER);
			
			final WindowManager.LayoutParams attrLp = win.getAttributes();
			// FLAG_NOT_FOCUSABLE is added to the window flags (the dim among them),
			// so the dialog window does not take key focus.
			attrLp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			win.setAttributes(attrLp);
			// A dim amount of 0.3 darkens the activity behind the dialog partly, on a scale where
			// 0 is no dim and 1 is fully dark.
			win.setDimAmount(0.3f);
		}
		getDialog().setCanceledOnTouchOutside(false);
		
		// initViews must run after onCreate has filled notice, because it writes notice into the
		// content view.
		initViews(view);
		
		return view;
	}
	

	private void initViews(View view) {
		contentView = view.findViewById(ResourceHelper.getIdRes("dalvadex_dialog_underage_content", mActivity));
		view.findViewById(ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)).setOnClickListener(this);
		contentView.setText(notice);
	}
	
	@Override
	public void onClick(View v) {
		// The id is looked up by resource name on each click, so this matches only the close view
		// wired in initViews.
		if(v.getId() == ResourceHelper.getIdRes("dalvadex_iv_close", mActivity)){
			dismissDialog();
			// The callback is optional; with none set, the close button only dismisses the dialog.
			if(callBack != null){
				callBack.onSuccess();
			}
		}
	}
	
	private DialogCallBack callBack;
	
	public void setDialogCallBack(DialogCallBack callBack){
		this.callBack = callBack;
	}
	
	public static interface DialogCallBack{
		void onSuccess();
	}
	
	private TextView contentView;
}
