/* Stand-in for the Facebook Android SDK (not served here): what a share dialog is given. */
package com.facebook.share.model;

public final class ShareOpenGraphContent {
    private final String mPreviewPropertyName;
    private final ShareOpenGraphAction mAction;

    private ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
        mPreviewPropertyName = previewPropertyName;
        mAction = action;
    }

    @Override
    public String toString() {
        return "preview=" + mPreviewPropertyName + " action=" + mAction;
    }

    /**
     * Only these two are kept; the SDK's builder also takes content URL, people, place, ref and
     * hashtag.
     */
    public static final class Builder {
        private String mPreviewPropertyName;
        private ShareOpenGraphAction mAction;

        public Builder setPreviewPropertyName(String name) {
            mPreviewPropertyName = name;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            mAction = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(mPreviewPropertyName, mAction);
        }
    }
}
