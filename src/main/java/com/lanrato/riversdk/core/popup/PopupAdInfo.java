/*
 * Serializable popup record with getters only; nothing here sets the fields, so they stay null or
 * 0 until filled.
 */
package com.lanrato.riversdk.core.popup;

import java.io.Serializable;

/**
 * 弹窗广告项：所属事件及有效时间段（毫秒）
 */
public class PopupAdInfo implements Serializable {
    private String popupId;
    private String eventName;
    /**
     * Start and end bound the display window as long values, given in milliseconds per the class
     * comment.
     */
    private long adStartTime;
    private long adEndTime;

    public String getPopupId() {
        return popupId;
    }

    public String getEventName() {
        return eventName;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }
}
