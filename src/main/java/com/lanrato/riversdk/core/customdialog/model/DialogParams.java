/*
 * Serializable, getter-only description of a custom dialog, grouped by part: title, content, a
 * confirm button and a cancel button.
 */
package com.lanrato.riversdk.core.customdialog.model;

import java.io.Serializable;

/**
 * 自定义弹框的标题、内容及按钮参数
 */
public class DialogParams implements Serializable {
    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * Both buttons use the same BtnParams type and are returned as stored, so either may be null.
     */
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }
}
