package com.dh.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public final class ScreenUtil {
    /** Design sizes are given in pixels of a screen whose short side is this long. */
    private static final float DESIGN_SHORT_SIDE = 1080f;

    private ScreenUtil() {
    }

    /** A design-pixel size in this screen's pixels. */
    public static int px2abpx(Activity activity, float px) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return (int) (px * shortSide / DESIGN_SHORT_SIDE + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sizes the window to fractions of the screen's width and height. */
    public static void setSize(Activity activity, float widthFraction, float heightFraction) {
        setSize(activity, widthFraction, heightFraction, false);
    }

    /** In landscape the fractions are taken of the landscape width and height. */
    public static void setSize(Activity activity, float widthFraction, float heightFraction, boolean landscape) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int width = landscape ? longSide : shortSide;
        int height = landscape ? shortSide : longSide;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (width * widthFraction);
        params.height = (int) (height * heightFraction);
        window.setAttributes(params);
    }
}
