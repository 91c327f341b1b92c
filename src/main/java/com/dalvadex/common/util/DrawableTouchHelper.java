/*
 * Lets a TextView report taps on its left and right compound drawables, and hides or restores
 * those drawables. Give it the view through the constructor, or through the no-arg constructor
 * followed by attachTo, before calling anything else; both capture the view's current drawables as
 * the originals that visibility changes put back. Setting a listener installs one shared touch
 * listener. On finger release it hit-tests the x position against the drawable zones and calls
 * onLeft or onRight. The listener always returns false, so the view's own touch handling still
 * runs.
 */
package com.dalvadex.common.util;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dh.logsdk.log.Log;

public final class DrawableTouchHelper {
    private TextView textView;
    private DrawableTouchHelper.OnDrawableClickListener listener;
    /**
     * Indexes follow getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom.
     */
    private boolean[] drawableVisible;
    private Drawable[] originalDrawables;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Only a finger release triggers a drawable click.
            if (event.getAction() == MotionEvent.ACTION_UP && DrawableTouchHelper.this.listener != null) {
                Drawable left = textView.getCompoundDrawables()[0];
                Drawable right = textView.getCompoundDrawables()[2];
                // The left zone runs from 0 to left padding plus drawable width plus drawable gap.
                // For example, 10 + 40 + 8 means taps at x ≤ 58 count. The left check runs first,
                // so it wins where the zones overlap.
                if (left != null
                        && (event.getX() <= (DrawableTouchHelper.this.textView.getPaddingLeft()
                            + left.getBounds().width()
                            + DrawableTouchHelper.this.textView.getCompoundDrawablePadding()))) {
                    DrawableTouchHelper.this.listener.onLeft(view, left);
                    Log.d("width():" + left.getBounds().width());
                    return false;
                }

                // The view width (right minus left) less drawable width, right padding and gap
                // marks where the right zone starts. For example, width 300, drawable 40, padding
                // 10 and gap 8 give x ≥ 242.
                if (right != null
                        && (event.getX() >= (DrawableTouchHelper.this.textView.getRight()
                            - DrawableTouchHelper.this.textView.getLeft()
                            - right.getBounds().width() - DrawableTouchHelper.this.textView.getPaddingRight()
                            - DrawableTouchHelper.this.textView.getCompoundDrawablePadding()))) {
                    DrawableTouchHelper.this.listener.onRight(view, right);
                    Log.d("width():" + right.getBounds().width());
                    return false;
                }
            }

            return false;
        }
    };

    public DrawableTouchHelper() {}

    public DrawableTouchHelper(TextView targetView) {
        this.textView = targetView;
        this.drawableVisible = new boolean[4];
        this.originalDrawables = this.textView.getCompoundDrawables();
    }

    /**
     * The view changes only when show equals the stored flag, and the flag is then set to the
     * opposite. The other three drawables are reset from the originals in the same call.
     */
    private void setLeftDrawableVisible(boolean show) {
        if (show == this.drawableVisible[0]) {
            Drawable d = show ? this.originalDrawables[0] : null;
            this.textView.setCompoundDrawables(d, this.originalDrawables[1], this.originalDrawables[2], this.originalDrawables[3]);
            this.drawableVisible[0] = !show;
        }

    }

    public final void setRightDrawableVisible(boolean show) {
        if (show == this.drawableVisible[2]) {
            Drawable d = show ? this.originalDrawables[2] : null;
            this.textView.setCompoundDrawables(this.originalDrawables[0], this.originalDrawables[1], d, this.originalDrawables[3]);
            this.drawableVisible[2] = !show;
        }

    }

    public final void setOnDrawableClickListener(DrawableTouchHelper.OnDrawableClickListener listener) {
        this.listener = listener;
        // Dereferences textView, so the view must already be set by the constructor or attachTo.
        this.textView.setOnTouchListener(this.touchListener);
    }

    public final void attachTo(TextView targetView, DrawableTouchHelper.OnDrawableClickListener listener) {
        this.textView = targetView;
        this.listener = listener;
        this.textView.setOnTouchListener(this.touchListener);
        this.drawableVisible = new boolean[4];
        // Reattaching resets the visibility flags and recaptures the new view's drawables.
        this.originalDrawables = this.textView.getCompoundDrawables();
    }

    public interface OnDrawableClickListener {
        void onLeft(View view, Drawable drawable);

        void onRight(View view, Drawable drawable);
    }
}
