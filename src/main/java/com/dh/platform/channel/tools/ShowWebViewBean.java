/*
 * Carries the settings of one web page window, built once through the nested builder and read
 * through getters. The URL, bar, buttons and listener are final after build. The X5 flag is the
 * only field that can change later.
 */
package com.dh.platform.channel.tools;

/** A page for DHWebviewDialog: its URL, bar and buttons, and listener. */
public class ShowWebViewBean {
    private final String url;
    private final boolean needBottomBar;
    private final boolean showBackForwardBtn;
    private final boolean showRefreshBtn;
    private final MessageListener listener;
    /**
     * Not set by the builder; it changes only through setUseX5webview after build.
     */
    private boolean useX5webview;

    private ShowWebViewBean(ShowWebviewBeanBuilder builder) {
        url = builder.url;
        needBottomBar = builder.needBottomBar;
        showBackForwardBtn = builder.showBackForwardBtn;
        showRefreshBtn = builder.showRefreshBtn;
        listener = builder.listener;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNeedBottomBar() {
        return needBottomBar;
    }

    public boolean isShowBackForwardBtn() {
        return showBackForwardBtn;
    }

    public boolean isShowRefreshBtn() {
        return showRefreshBtn;
    }

    public MessageListener getListener() {
        return listener;
    }

    public void setUseX5webview(boolean useX5webview) {
        this.useX5webview = useX5webview;
    }

    public static class ShowWebviewBeanBuilder {
        private final String url;
        private final boolean needBottomBar;
        /**
         * Both buttons stay false unless their builder method is called.
         */
        private boolean showBackForwardBtn;
        private boolean showRefreshBtn;
        /**
         * May stay null; the built bean then returns null from getListener.
         */
        private MessageListener listener;

        /** The page window follows the game's own orientation, so isLandscape asks for nothing more. */
        public ShowWebviewBeanBuilder(String url, boolean needBottomBar, boolean isLandscape) {
            this.url = url;
            this.needBottomBar = needBottomBar;
        }

        public ShowWebviewBeanBuilder showBackFowardBtn(boolean show) {
            showBackForwardBtn = show;
            return this;
        }

        public ShowWebviewBeanBuilder showRrefreshBtn(boolean show) {
            showRefreshBtn = show;
            return this;
        }

        public ShowWebviewBeanBuilder setListener(MessageListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new bean from the builder's current values, so one builder can build
         * several beans.
         */
        public ShowWebViewBean build() {
            return new ShowWebViewBean(this);
        }
    }
}
