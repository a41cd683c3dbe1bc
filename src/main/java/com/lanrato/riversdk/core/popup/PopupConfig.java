/*
 * Serializable popup settings filled by Gson deserialization; it has only getters. Only adInfoList
 * carries @SerializedName, so the other fields take their JSON keys from their own names.
 */
package com.lanrato.riversdk.core.popup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端下发的弹窗配置（sdkPopup）
 */
public class PopupConfig implements Serializable {
    /**
     * Read from the JSON key adList.
     */
    @SerializedName("adList")
    private List<PopupAdInfo> adInfoList;
    private String popupLink;
    // 每日最多弹窗次数
    private int maxTimesInDay;
    // 两次弹窗间隔（小时）
    private int showInterval;
    // 自动关闭时间（秒），0 不自动关闭
    private int autoDismiss;

    public List<PopupAdInfo> getAdInfoList() {
        return adInfoList;
    }

    public String getPopupLink() {
        return popupLink;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }
}
