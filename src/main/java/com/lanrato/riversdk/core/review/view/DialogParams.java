/*
 * Immutable bundle for GameReviewDialog: the rule, its display text, and the event name and value
 * that GameReviewDialog logs and reports when shown.
 */
package com.lanrato.riversdk.core.review.view;

import com.lanrato.riversdk.core.review.ReviewContent;

/**
 * 五星评价弹窗参数
 */
public class DialogParams {
    private final ReviewContent config;
    /**
     * Passed separately from config, so it need not equal config.getShowInfo(); the dialog reads
     * only this one and copes with null.
     */
    private final ReviewContent.ShowInfo showInfo;
    private final String eventName;
    private final String eventValue;

    public DialogParams(ReviewContent config, ReviewContent.ShowInfo showInfo, String eventName, String eventValue) {
        this.config = config;
        this.showInfo = showInfo;
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public ReviewContent getConfig() {
        return config;
    }

    public ReviewContent.ShowInfo getShowInfo() {
        return showInfo;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }
}
