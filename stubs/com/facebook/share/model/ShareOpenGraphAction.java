/* Stand-in for the Facebook Android SDK (not served here): an Open Graph action and its objects. */
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    private final String mActionType;
    private final Map<String, ShareOpenGraphObject> mObjects;

    private ShareOpenGraphAction(String actionType, Map<String, ShareOpenGraphObject> objects) {
        mActionType = actionType;
        mObjects = objects;
    }

    @Override
    public String toString() {
        return mActionType + " " + mObjects;
    }

    /**
     * Only the action type and objects are kept; the SDK's builder also takes plain values such as
     * strings.
     */
    public static final class Builder {
        private String mActionType;
        private final Map<String, ShareOpenGraphObject> mObjects = new LinkedHashMap<>();

        public Builder setActionType(String actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            mObjects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(mActionType, new LinkedHashMap<>(mObjects));
        }
    }
}
