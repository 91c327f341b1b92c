/* Stand-in for the Gravity Engine SDK's config (an attribution service, not rebuilt): keeps the token and mode. */
package cn.gravity.android;

import android.content.Context;

public class GEConfig {
    public final String token;
    public ModeEnum mode = ModeEnum.NORMAL;

    public enum ModeEnum {
        NORMAL, DEBUG
    }

    private GEConfig(String token) {
        this.token = token;
    }

    public static GEConfig getInstance(Context context, String token) {
        return new GEConfig(token);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
