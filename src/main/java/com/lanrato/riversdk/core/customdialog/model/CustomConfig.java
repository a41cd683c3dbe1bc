/*
 * Serializable, getter-only settings of one custom popup: its dialog form, its web view form and a
 * delay before showing.
 */
package com.lanrato.riversdk.core.customdialog.model;

import java.io.Serializable;

/**
 * 自定义弹窗配置：弹框（dialogParams）或 webview（webviewParams）
 */
public class CustomConfig implements Serializable {
    /**
     * The getters return these as stored, with no defaults, so either may be null.
     */
    private DialogParams dialogParams;
    private WebviewParams webviewParams;
    // 延迟显示时间（毫秒）
    private long showDelay;

    public DialogParams getDialogParams() {
        return dialogParams;
    }

    public WebviewParams getWebviewParams() {
        return webviewParams;
    }

    public long getShowDelay() {
        return showDelay;
    }
}
