/* Stand-in for the Facebook Android SDK (not served here): an Open Graph object's properties. */
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphObject {
    private final Map<String, String> mProperties;

    private ShareOpenGraphObject(Map<String, String> properties) {
        mProperties = properties;
    }

    @Override
    public String toString() {
        return mProperties.toString();
    }

    /**
     * Only string properties are taken here; the SDK's builder also takes other value types.
     */
    public static final class Builder {
        private final Map<String, String> mProperties = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            mProperties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(new LinkedHashMap<>(mProperties));
        }
    }
}
