/*
 * Subclass of LoadingDialog that adds nothing, so it behaves exactly like its parent for the given
 * context.
 */
package com.dh.framework.widget;

import android.content.Context;

import com.dalvadex.common.ui.widget.LoadingDialog;

public class DHLoadingDialog extends LoadingDialog {
    public DHLoadingDialog(Context context) {
        super(context);
    }
}
