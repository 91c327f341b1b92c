/*
 * Stand-in for Apache HttpClient's InetAddressUtils (absent from current Android): the one check
 * the project calls.
 */
package org.apache.http.conn.util;

public final class InetAddressUtils {
    private InetAddressUtils() {
    }

    /** A dotted quad of four numbers 0-255 without leading zeros. */
    public static boolean isIPv4Address(String input) {
        return input != null && input.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }
}
