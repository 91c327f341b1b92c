package com.dh.platform.channel.dhofficialpay.listening;

/** Hears how the official pay page went: 0 when it opened with the order, 1 when it could not. */
public interface PayListening {
    void onPayResult(int code, String msg);
}
