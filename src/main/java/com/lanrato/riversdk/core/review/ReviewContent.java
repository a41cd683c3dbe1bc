/*
 * Holds one five-star review rule: the event name and the value at which it applies, plus the text
 * and link of the prompt. Both classes implement Serializable, and ShowInfo must keep doing so, or
 * serializing the outer object fails.
 */
package com.lanrato.riversdk.core.review;

import java.io.Serializable;

/**
 * 五星评价配置：触发事件（事件名、达到的事件值）及弹窗展示内容
 */
public class ReviewContent implements Serializable {
    private String id;
    private String gameId;
    private String eventName;
    /**
     * Kept as text; GameReviewDialog reports it through DialogParams rather than reading it from
     * here.
     */
    private String eventValue;
    private ShowInfo showInfo;

    public String getId() {
        return id;
    }

    public String getGameId() {
        return gameId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public ShowInfo getShowInfo() {
        return showInfo;
    }

    /**
     * 弹窗文字及评价跳转链接
     */
    public static class ShowInfo implements Serializable {
        private String title;
        private String content;
        private String confirmText;
        private String cancelText;
        /**
         * Opened by GameReviewDialog only when the confirm button is pressed.
         */
        private String link;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getConfirmText() {
            return confirmText;
        }

        public String getCancelText() {
            return cancelText;
        }

        public String getLink() {
            return link;
        }
    }
}
