/*
 * Stand-in for the WeChat scan sign-in SDK: there is no WeChat server here, so a session starts
 * and never produces a QR code.
 */
package com.tencent.mm.opensdk.diffdev;

public final class DiffDevOAuthFactory {
    private static final IDiffDevOAuth OAUTH = new IDiffDevOAuth() {
        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener) {
            return true;
        }

        @Override
        public boolean stopAuth() {
            return true;
        }

        @Override
        public void detach() {
        }
    };

    public static IDiffDevOAuth getDiffDevOAuth() {
        return OAUTH;
    }
}
