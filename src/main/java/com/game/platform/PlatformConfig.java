package com.game.platform;

/**
 * The game's own settings that Platform reads.
 */
public final class PlatformConfig {
    /** The analytics app id and the address its events go to (this machine). */
    public static final String SSAPPID = "game-analytics";
    public static final String SSSERVER_URL = "http://127.0.0.1:18380/analytics";
    public static final String channelName = "dianhun";
    public static final String platformName = "android";
    public static final String currency = "CNY";

    private PlatformConfig() {
    }
}
