package com.dh.platform.channel.tools.network.ui;

import android.app.Activity;

/** The network self-test window. Declared only: its body comes with the diagnostics work, and till then showing it fails. */
public class SelfTestDialog {
    public void show(Activity activity, SelfTestHandler handler) {
        throw new UnsupportedOperationException("the network self-test window is not in this build");
    }
}
