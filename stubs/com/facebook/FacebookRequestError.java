/* Stand-in for the Facebook Android SDK (not served here): why a Graph request failed. */
package com.facebook;

public class FacebookRequestError {
    public enum Category { TRANSIENT, OTHER }

    private final Category mCategory;
    private final String mMessage;

    FacebookRequestError(Category category, String message) {
        mCategory = category;
        mMessage = message;
    }

    public Category getCategory() {
        return mCategory;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError " + mCategory + ": " + mMessage + "}";
    }
}
