package com.dh.platform.channel.tools.network.ui;

/** What the self-test window hands on: shown, start pressed, stop pressed, close pressed. */
public interface SelfTestHandler {
    void onStart(SelfTestInterface dialog);

    void onClick(SelfTestInterface dialog);

    void onBreak(SelfTestInterface dialog);

    void onClose(SelfTestInterface dialog);
}
