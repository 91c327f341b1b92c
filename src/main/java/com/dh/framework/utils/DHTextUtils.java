package com.dh.framework.utils;

import java.nio.charset.StandardCharsets;

public final class DHTextUtils {
    private DHTextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The UTF-8 bytes of the text; null gives an empty array. */
    public static byte[] stringToByte(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /** Lower-case hex, two digits a byte. */
    public static String byteToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
