/*
 * Stand-in for the Helpshift SDK (com.helpshift, not served here): custom data and tags attached to
 * an issue.
 */
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    public final Map<String, Object> data;
    public final String[] tags;

    public Metadata(Map<String, Object> data, String[] tags) {
        this.data = data;
        this.tags = tags;
    }
}
