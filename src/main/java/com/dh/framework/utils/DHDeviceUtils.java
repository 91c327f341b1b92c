package com.dh.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dh.platform.channel.dhofficialpay.utils.Utils;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public final class DHDeviceUtils {
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private DHDeviceUtils() {
    }

    /**
     * A stable id of this install: the MD5 of ANDROID_ID, or of a UUID kept in the SDK's
     * preferences where the system gives none.
     */
    public static String getDeviceMD5(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (DHTextUtils.isEmpty(id)) {
            DHSPUtils sp = DHSPUtils.getInstance(context);
            id = sp.getString("dh_device_uuid", "");
            if (DHTextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                sp.setString("dh_device_uuid", id);
            }
        }
        return DHSecurityUtils.getMd5(id);
    }

    public static String GetBrand() {
        return Build.BRAND;
    }

    public static String GetPhoneModelName() {
        return Build.MODEL;
    }

    public static String GetSystemVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    /** "WIFI", "MOBILE", ... or "" when offline or the network has no type name. */
    public static String GetNetTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    /** The network operator (MCC+MNC). */
    public static String GetPhoneIESI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperator();
    }

    /** The device's IMEI is not readable by apps on current Android: always null. */
    public static String GetPhoneIEMI(Context context) {
        return null;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocalHostIp() {
        return Utils.getLocalHostIp();
    }

    /** Random letters and digits. */
    public static String getStringRandom(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
