/*
 * Stand-in for the WeChat scan sign-in SDK (a sign-in service, not rebuilt): auth opens a session
 * and gives its listener a QR image (PNG bytes) on the main thread; the phone that scans it
 * (scan) and confirms with a code (confirm) or refuses (deny) is played by a test's own calls. stopAuth and detach
 * end the session.
 */
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

public final class DiffDevOAuthFactory {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OAuthListener session;

    private static final IDiffDevOAuth OAUTH = new IDiffDevOAuth() {
        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, final OAuthListener listener) {
            session = listener;
            final byte[] png = qrImage();
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (session == listener) {
                        listener.onAuthGotQrcode("qrcode.png", png);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean stopAuth() {
            session = null;
            return true;
        }

        @Override
        public void detach() {
            session = null;
        }
    };

    public static IDiffDevOAuth getDiffDevOAuth() {
        return OAUTH;
    }

    /** The phone scans the QR code of the open session; false when none is open. */
    public static boolean scan() {
        OAuthListener listener = session;
        if (listener == null) {
            return false;
        }
        listener.onQrcodeScanned();
        return true;
    }

    /** The phone confirms the sign-in of the open session with the code; false when none is open. */
    public static boolean confirm(String code) {
        OAuthListener listener = session;
        if (listener == null) {
            return false;
        }
        session = null;
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
        return true;
    }

    /** The phone refuses the sign-in of the open session; false when none is open. */
    public static boolean deny() {
        OAuthListener listener = session;
        if (listener == null) {
            return false;
        }
        session = null;
        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
        return true;
    }

    private static byte[] qrImage() {
        Bitmap bitmap = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 21; x++) {
            for (int y = 0; y < 21; y++) {
                bitmap.setPixel(x, y, (x * 7 + y * 3) % 5 < 2 ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
