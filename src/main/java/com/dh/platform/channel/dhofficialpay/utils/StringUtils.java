/*
 * Helpers for string handling in the payment flow: reflective copying of bean properties, turning
 * a PayInfo into an ampersand-joined parameter string, pulling a redirect address out of a payment
 * response, and a scheme check for URLs. Both reflective routines build accessor names by
 * capitalising each declared field name with toFirstLetterUpperCase. They therefore only see
 * fields that have matching public getX or setX methods.
 */
package com.dh.platform.channel.dhofficialpay.utils;

import android.text.TextUtils;

import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String TAG = "DH_StringUtils";

    /**
     * 拷贝工具类
     * 
     * @param desc
     * @param obj
     */
    public static void copyProperties(Object desc, Object obj) {
        // Fields come from the source object's class. For each one, its public getter on obj is
        // invoked and the value goes to a public setter on desc, looked up by the value's runtime
        // class. A field is skipped silently by the inner catch when its getter or setter is
        // absent, when its value is null (getClass throws), or when the setter's parameter type is
        // not exactly that runtime class.
        Class<?> descClass = desc.getClass();
        Class<?> objClass = obj.getClass();
        Field[] fields = objClass.getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName(); 
                String getMethodName = "get" + toFirstLetterUpperCase(name);
                String setMethodName = "set" + toFirstLetterUpperCase(name);
                try {

                    Method getMethod = objClass.getMethod(getMethodName);
                    Object value = getMethod.invoke(obj);
                    Method setMethod = descClass.getMethod(setMethodName, value.getClass());
                    setMethod.invoke(desc, value);
                } catch (Exception e) {
                    // 缺少对应 getter/setter 的字段直接跳过
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 把一个字符串的第一个字母大写
     * 
     * @param str
     * @return
     */
    public static String toFirstLetterUpperCase(String str) {
        if (str == null) {
            return str;
        }
        // Strings shorter than two characters come back unchanged, so "x" stays "x", while "appId"
        // becomes "AppId". Locale.ENGLISH keeps the result independent of the device locale.
        if (str.length() < 2) {
            return str;
        }
        String firtLetter = str.substring(0, 1).toUpperCase(Locale.ENGLISH);
        return firtLetter + str.substring(1, str.length());
    }

    /**
     * 通过PayInfo, 构建支付接口参数字符串。
     * 
     * @param payInfo
     * @return
     */
    public static String PayinfoToParamsUrlString(final PayInfo payInfo) {
        if (payInfo == null)
            return "";

        // Each declared PayInfo field with a public getter becomes name=value. Null and
        // empty-string values are left out, and values are appended through toString as they are.
        // Pairs follow the order that getDeclaredFields returns.
        Field[] fields = PayInfo.class.getDeclaredFields();

        StringBuilder postParamsSb = new StringBuilder();

        try {
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                String getMethodName = "get" + toFirstLetterUpperCase(name);

                try {
                    Method getMethod = payInfo.getClass().getMethod(getMethodName);
                    Object value = getMethod.invoke(payInfo);
                    if (value == null || "".equals(value))
                        continue;

                    // appId 仅在为正整数时以 gameId 传出
                    if (name != null && name.equals("appId")) {
                        try {
                            // Example: an appId of "12" is sent as gameId=12. A value of "0", "-3"
                            // or a non-numeric value such as "abc" leaves the pair out entirely.
                            if (value == null || Integer.valueOf(value.toString()) <= 0)
                                continue;
                        } catch (Exception ignored) {
                            continue;
                        }
                        name = "gameId";
                    }

                    // The separator goes in only before the second and later pairs, so the output
                    // never starts or ends with &. With no usable fields the result is the empty
                    // string.
                    if (postParamsSb.length() > 0) {
                        postParamsSb.append("&");
                    }
                    postParamsSb.append(name).append("=").append(value);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return "";
        }
        return postParamsSb.toString();
    }

    /**
     * 支付接口返回URL解析为真实URL
     * 
     * 从返回内容中提取 window.location.href='...'; 中的地址，未匹配时原样返回。
     * 
     * @param str
     * @return
     */
    public static String parsePayAPIUrl(String str) {
        String compileString = "(?<=window.location.href=')[^>]+(?=';)";
        Pattern p = Pattern.compile(compileString);
        Matcher m = p.matcher(str);

        if (m.find()) {
            return m.group();
        }
        return str;
    }

    /**
     * 判断字符串是否是一个URL
     * 
     * @param url
     * @return
     */
    public static boolean isUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("http://")) {
            return true;
        } else if (url.startsWith("https://")) {
            return true;
        } else {
            return false;
        }

    }

}
