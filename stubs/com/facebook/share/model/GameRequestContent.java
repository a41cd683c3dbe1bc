// Stand-in for Facebook's GameRequestContent: recipients (comma separated ids), title, message, action and object.
package com.facebook.share.model;

public final class GameRequestContent {

    public enum ActionType { SEND }

    private final String to;
    private final String title;
    private final String message;

    /**
     * Drops the builder's action type and object id, which Facebook's GameRequestContent keeps and
     * exposes through getters.
     */
    private GameRequestContent(Builder b) {
        to = b.to;
        title = b.title;
        message = b.message;
    }

    public String getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String to;
        private String title;
        private String message;
        private ActionType actionType;
        private String objectId;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
