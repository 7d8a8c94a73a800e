/*
 * Stand-in for Google+ sharing (com.google.android.gms.plus, not served here): builds a plain
 * ACTION_SEND Intent for the Google+ app, which a test sees started.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;

public class PlusShare {
    public static final class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        public Builder(Context context) {
        }

        public Builder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
