/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): install settings.
 */
package com.helpshift;

public class InstallConfig {
    public final boolean enableLogging;
    public final boolean enableInboxPolling;

    private InstallConfig(Builder builder) {
        enableLogging = builder.enableLogging;
        enableInboxPolling = builder.enableInboxPolling;
    }

    public static class Builder {
        private boolean enableLogging;
        private boolean enableInboxPolling = true;

        public Builder setEnableLogging(boolean enable) {
            enableLogging = enable;
            return this;
        }

        public Builder setEnableInboxPolling(boolean enable) {
            enableInboxPolling = enable;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(this);
        }
    }
}
