package com.dalvadex.common.util;

/**
 * Whether an account has to pass the security check (captcha) before it may log in: the rule of
 * ConfigHelper.isCaptchaRequired.
 */
public final class SecurityCheckHelper {
    private static final SecurityCheckHelper INSTANCE = new SecurityCheckHelper();

    private SecurityCheckHelper() {
    }

    public static SecurityCheckHelper getInstance() {
        return INSTANCE;
    }

    public boolean needCheck(String account) {
        return ConfigHelper.isCaptchaRequired(account);
    }
}
