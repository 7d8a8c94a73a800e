package com.sylarix.lib;

import android.app.Activity;
import android.app.Application;

import com.bosphere.filelogger.FL;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;

/**
 * Starts Swrve once the application exists. The app supplies its Swrve settings through a
 * SylarixSwrveParamsDelegate, and the activity that Swrve opens from its messages.
 */
public class SylarixSwrve {
    private static final String LOG_TAG = "SylarixSwrve";

    /**
     * Swrve settings of the app.
     */
    public interface SylarixSwrveParamsDelegate {
        int GetAppId();

        int GetSendInterval();

        String GetApiKey();
    }

    public static void initialize(Application application, SylarixSwrveParamsDelegate delegate, Class<? extends Activity> activityClass) {
        int appId = delegate.GetAppId();
        String apiKey = delegate.GetApiKey();

        SwrveConfig config = new SwrveConfig();
        config.setSendInterval(delegate.GetSendInterval());
        config.setActivityClass(activityClass);

        FL.i(LOG_TAG, "Start Swrve for app %d, send interval %d s, activity %s.", appId, config.getSendInterval(), activityClass.getName());
        SwrveSDK.createInstance(application, appId, apiKey, config);
    }
}
