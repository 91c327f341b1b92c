/*
 * Builds the self-test window in code and passes each user action to a SelfTestHandler, which
 * replies by calling the setters, state and close. show must run first, because it creates the
 * dialog and every view; before it, the setters, state, getContext and close all hit null fields.
 * The start button calls onClick and the stop button calls onBreak. The close button and the back
 * key both call onClose, and the window never dismisses itself, so it stays up until the handler
 * calls close.
 */
package com.dh.platform.channel.tools.network.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The network self-test window: a title, the report, a start and a stop button and a close
 * control. The buttons and the back key go to its handler; the handler drives what it shows.
 */
public class SelfTestDialog implements SelfTestInterface {
    private Dialog dialog;
    private TextView title;
    private TextView message;
    private Button start;
    private Button stop;

    public void show(Activity activity, final SelfTestHandler handler) {
        dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar) {
            @Override
            public void onBackPressed() {
                handler.onClose(SelfTestDialog.this);
            }
        };
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(activity);
        title.setTextSize(18);
        message = new TextView(activity);
        message.setTag("self_test_message");
        // Wrapping the message in a ScrollView lets a long report scroll inside the window instead
        // of pushing the buttons off screen.
        ScrollView report = new ScrollView(activity);
        report.addView(message);
        start = button(activity, "self_test_start", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClick(SelfTestDialog.this);
            }
        });
        stop = button(activity, "self_test_stop", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onBreak(SelfTestDialog.this);
            }
        });
        Button close = button(activity, "self_test_close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClose(SelfTestDialog.this);
            }
        });
        // Only the close label is fixed here; the start and stop labels come from the handler
        // through setButton and setBreak.
        close.setText("关闭");
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(start);
        buttons.addView(stop);
        buttons.addView(close);
        root.addView(title);
        // Height 0 with weight 1 gives the report all the height left after the title and the
        // button row, so the buttons stay visible.
        root.addView(report, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        dialog.setContentView(root);
        // With cancel off, touches outside the window do not dismiss it either, so only close ends
        // it.
        dialog.setCancelable(false);
        // The window starts idle, with start enabled and stop disabled, before the handler sees
        // it.
        state(false);
        dialog.show();
        // The handler is told only after dialog.show, so its first setTitle, setMessage or state
        // calls act on a visible window.
        handler.onStart(this);
    }

    private static Button button(Activity activity, String tag, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setTag(tag);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void setBreak(String text) {
        stop.setText(text);
    }

    @Override
    public void setButton(String text) {
        start.setText(text);
    }

    @Override
    public void setMessage(String text) {
        message.setText(text);
    }

    /** Running: only stop works; idle: only start; no tests (null): neither. */
    @Override
    public void state(Boolean running) {
        // Calling equals on the constants keeps a null argument from being unboxed; null matches
        // neither constant, so both buttons end up disabled.
        start.setEnabled(Boolean.FALSE.equals(running));
        stop.setEnabled(Boolean.TRUE.equals(running));
    }

    @Override
    public android.content.Context getContext() {
        return dialog.getContext();
    }

    @Override
    public void close() {
        dialog.dismiss();
    }
}
