/*
 * Stand-in for the Swrve SDK (com.swrve.sdk, not served here): the settings Swrve is started with.
 */
package com.swrve.sdk.config;

import android.app.Activity;

public class SwrveConfig {
    private int sendInterval;
    private Class<? extends Activity> activityClass;

    /** Seconds between sends of the queued events. */
    public void setSendInterval(int seconds) {
        sendInterval = seconds;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    /** The activity Swrve opens from its messages. */
    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
