/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): settings of one support screen.
 */
package com.helpshift.support;

import java.util.Map;

public class ApiConfig {
    public final Metadata customMetadata;
    public final Map<String, String[]> customIssueFields;
    public final int enableContactUs;
    public final boolean showConversationInfoScreen;

    private ApiConfig(Builder builder) {
        customMetadata = builder.customMetadata;
        customIssueFields = builder.customIssueFields;
        enableContactUs = builder.enableContactUs;
        showConversationInfoScreen = builder.showConversationInfoScreen;
    }

    public static class Builder {
        private Metadata customMetadata;
        private Map<String, String[]> customIssueFields;
        private int enableContactUs;
        private boolean showConversationInfoScreen;

        public Builder setCustomMetadata(Metadata metadata) {
            customMetadata = metadata;
            return this;
        }

        public Builder setCustomIssueFields(Map<String, String[]> fields) {
            customIssueFields = fields;
            return this;
        }

        public Builder setEnableContactUs(int when) {
            enableContactUs = when;
            return this;
        }

        public Builder setShowConversationInfoScreen(boolean show) {
            showConversationInfoScreen = show;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
