/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): the user support is given to.
 */
package com.helpshift;

public class HelpshiftUser {
    private final String identifier;
    private final String email;
    private final String name;

    private HelpshiftUser(Builder builder) {
        identifier = builder.identifier;
        email = builder.email;
        name = builder.name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private final String identifier;
        private final String email;
        private String name;

        public Builder(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(this);
        }
    }
}
