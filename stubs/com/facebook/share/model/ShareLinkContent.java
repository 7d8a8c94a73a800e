/* Stand-in for the Facebook Android SDK (not served here): only its type is asked about. */
package com.facebook.share.model;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }
}
