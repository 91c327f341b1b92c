package com.dh.platform.channel.dhofficialpay.listening;

/** Hears how the official pay page ended: 0 when it returned from paying, 1 when it was cancelled or could not open. */
public interface PayListening {
    void onPayResult(int code, String msg);
}
