package com.dh.platform.channel.tools.network.ui;

import android.content.Context;

/** The network self-test window as its handler drives it. */
public interface SelfTestInterface {
    void setTitle(String title);

    void setBreak(String text);

    void setButton(String text);

    void setMessage(String message);

    /** true while tests run, false when idle, null when there are no tests. */
    void state(Boolean running);

    Context getContext();

    void close();
}
