/*
 * Serializable, getter-only web view options of a custom popup: the page URL plus five flags.
 */
package com.lanrato.riversdk.core.customdialog.model;

import java.io.Serializable;

/**
 * 以webview形式展示时的参数，标志位取值 "1" 表示开启
 */
public class WebviewParams implements Serializable {
    private String url;
    /**
     * The flags are Strings rather than booleans, so null or any other value leaves the option
     * off.
     */
    private String transparent;
    private String backToFinish;
    private String hideToolbar;
    private String needLogin;
    private String appendParams;

    public String getUrl() {
        return url;
    }

    public String getTransparent() {
        return transparent;
    }

    public String getBackToFinish() {
        return backToFinish;
    }

    public String getHideToolbar() {
        return hideToolbar;
    }

    public String getNeedLogin() {
        return needLogin;
    }

    public String getAppendParams() {
        return appendParams;
    }
}
