/*
 * Assorted device and request helpers: an empty-string check, wrapping a string as a UTF-8 byte
 * stream, reading the device's first non-loopback IPv4 address and its Wi-Fi MAC, an integer parse
 * test, and building the common HTTP header map. The methods are independent static calls with no
 * shared state. getHeaders pulls the channel and device-fingerprint values from CacheManager and
 * the device details from DHDeviceUtils.
 */
package com.dh.platform.channel.dhofficialpay.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils {
    private static final String TAG = "Utils";

    // 判断是否为空
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 转换字符窜为输入流
     * 
     * @param t
     * @return
     * @throws UnsupportedEncodingException
     */
    public static InputStream String2InpustStream(String t) throws UnsupportedEncodingException {
        // Encodes with UTF-8 whatever the platform default charset is, so multi-byte characters
        // become their UTF-8 byte sequences in the stream.
        return new ByteArrayInputStream(t.getBytes("UTF-8"));
    }

    /**
     * 获取本机IP
     * 
     * @return
     */
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {
            // Interfaces and their addresses are scanned in enumeration order. The first address
            // that is not loopback and whose text parses as IPv4 wins, so IPv6 addresses are
            // passed over. If none qualifies, or enumeration throws SocketException, the empty
            // string is returned.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("jdoe", "get local ip fail");
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * 获取本机Mac地址
     * 
     * @param context
     * @return
     */
    public static String getLocalMac(Context context) {
        // The MAC is read from the current Wi-Fi connection info, so the value is whatever
        // WifiManager reports for that connection.
        WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfor = wifiMng.getConnectionInfo();
        String localmac = wifiInfor.getMacAddress();
        return localmac;
    }

    /**
     * 判断是否为数字
     * 
     * @param numberString
     * @return
     */
    public static boolean isNum(String numberString) {
        try {
            // Integer.valueOf accepts only a signed decimal within 32-bit range. "-5" gives true,
            // while "2147483648", " 5", "" and null give false, and each failure is logged.
            Integer.valueOf(numberString);
        } catch (Exception e) {
            Log.e(TAG, "isNum:" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * 获取公共Header
     * 
     * @param context
     * @return
     */
    public static HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();

        // The channel id and the fingerprint stored at shumei_deviceid are read from CacheManager
        // under those keys. HashMap accepts null values, so whatever the cache returns is stored
        // as it is.
        String dhChannelid = CacheManager.getString("dh_channelId");
        headers.put("from_ch", dhChannelid); // 渠道id
        headers.put("device_id", DHDeviceUtils.getDeviceMD5(context)); // 唯一标识
        headers.put("device_brand", DHDeviceUtils.GetBrand()); // 品牌
        // The IMEI getter is called twice, and a null result is replaced by an empty string. The
        // other device fields are stored exactly as returned.
        headers.put("imei", DHDeviceUtils.GetPhoneIEMI(context) == null ? "" : DHDeviceUtils.GetPhoneIEMI(context)); // IEMI
        headers.put("network_type", DHDeviceUtils.GetNetTypeName(context)); // 网络类型
        headers.put("network_operators", DHDeviceUtils.GetPhoneIESI(context)); // 网络运行商标识
        headers.put("device_model", DHDeviceUtils.GetPhoneModelName()); // 机型信息
        headers.put("system_version", DHDeviceUtils.GetSystemVersionRelease()); // 系统版本
        headers.put("system_type", "android"); // 操作系统类型
        // A fresh 32-character random string is generated on every call, so two header maps built
        // one after the other carry different session_id values.
        headers.put("session_id", DHDeviceUtils.getStringRandom(32)); // 32位随机数
        String shumei_deviceid =  CacheManager.getString("shumei_deviceid");
        headers.put("shumei_deviceid", shumei_deviceid); // 数美设备指纹
        headers.put("package_name", context.getPackageName()); // APP包名
        return headers;
    }

}
