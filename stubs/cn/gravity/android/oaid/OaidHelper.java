/* Stand-in for the Gravity Engine SDK's device id helper (an attribution service, not rebuilt): keeps the id. */
package cn.gravity.android.oaid;

import android.content.Context;

public class OaidHelper {
    public static String oaid;

    public static void setOaid(Context context, String id) {
        oaid = id;
    }
}
