/* Stand-in for the Facebook Android SDK (not served here): what a game request dialog is given. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    private final String mTitle;
    private final String mMessage;
    private final List<String> mRecipients;

    private GameRequestContent(String title, String message, List<String> recipients) {
        mTitle = title;
        mMessage = message;
        mRecipients = recipients;
    }

    @Override
    public String toString() {
        return "title=" + mTitle + " message=" + mMessage + " recipients=" + mRecipients;
    }

    /**
     * Only title, message and recipients are kept; the SDK's builder also takes data, action type,
     * object id, filters and suggestions.
     */
    public static final class Builder {
        private String mTitle;
        private String mMessage;
        private List<String> mRecipients = new ArrayList<>();

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(mTitle, mMessage, mRecipients);
        }
    }
}
