/*
 * Keeps one shared coordinator for optional marketing and statistics services. onApplicationCreate
 * reads a boolean app resource that turns statistics on or off and, when on, starts Swrve.
 * initializeMarketingSystem then creates each service type on demand, initializes it with the
 * stored application and records it in a container keyed by type. Event, user id, session, version
 * and purchase calls look the service up there and do nothing, or return an empty string, when it
 * is missing. onApplicationCreate must run first: the flag starts false and the application
 * reference starts null.
 */
package com.norroren.Marketing;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.bosphere.filelogger.FL;
import com.norroren.GameApp;
import com.norroren.Test;
import com.sylarix.lib.SylarixSwrve;

import java.util.Map;

public class MarketingManager {
    private final static String LOG_TAG = "MarketingManager";
    /**
     * Created lazily by instance(); the constructor is public, so other instances can still be
     * made directly.
     */
    private static MarketingManager mInstance = null;
    private Application mApplication = null;
    private final MarketingServicesContainer mServices;
    /**
     * Stays false unless onApplicationCreate finds the resource and it is true; while false,
     * initializeMarketingSystem refuses every service.
     */
    private boolean mShouldSendStatistics;

    public MarketingManager() {
        mShouldSendStatistics = false;
        mServices = new MarketingServicesContainer();
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances.
     */
    synchronized public static MarketingManager instance() {
        if (null == mInstance) {
            FL.i(LOG_TAG, "create new instance of MarketingManager");
            mInstance = new MarketingManager();
        }
        return mInstance;
    }

    public void onApplicationCreate(GameApp i_Application) {
        mApplication = i_Application;

        Context ctx = mApplication.getApplicationContext();
        // With no context the method returns before reading the resource, so statistics stay
        // disabled and Swrve is not started.
        if (null == ctx) {
            return;
        }

        // getIdentifier returns 0 when the package has no bool resource with this name; the flag
        // then keeps its false default.
        int enableStatsId = ctx.getResources().getIdentifier("ShouldSendMarketingStatistics", "bool", ctx.getPackageName());
        if (enableStatsId != 0) {
            mShouldSendStatistics = ctx.getResources().getBoolean(enableStatsId);
        }

        //Initialize Swrve service at application start
        if (mShouldSendStatistics) {
            // Runs only when statistics are enabled. The delegate reads Swrve settings from the
            // same context's resources.
            SylarixSwrve.initialize(mApplication, new SwrveParamsDelegate(ctx), Test.class);
            FL.i(LOG_TAG, "Swrve service was successfully initialized.");
        }
    }

    public void sendCustomStatistics(MarketingService i_MarketingService, final String i_Tag, Map<String, String> parameter) {
        BaseServiceManager serviceManager = mServices.Get(i_MarketingService);
        if (null == serviceManager) {
            // An unregistered service covers both a service that was never initialized and one
            // whose initialization failed; the event is dropped.
            FL.d(LOG_TAG,"Attempt to send event \"%s\" to an unregistered service \"%s\".", i_Tag, i_MarketingService.name());
            return;
        }

        FL.d(LOG_TAG,"Send event \"%s\" to \"%s\".", i_Tag, i_MarketingService.name());
        serviceManager.SendEvent(i_Tag, parameter);
     }

    public String getSdkVersionForMarketingSystem(MarketingService i_MarketingService) {

        BaseServiceManager serviceManager = mServices.Get(i_MarketingService);
        if (null == serviceManager) {
            FL.d(LOG_TAG,"Attempt to obtain version from an unregistered service \"%s\".", i_MarketingService.name());
            // Callers get an empty string, not null, for an unregistered service.
            return "";
        }

        return serviceManager.GetSdkVersion();
    }

    /**
     * Checks run in a fixed order: statistics disabled, already registered, unknown type, failed
     * Initialize. Each returns false. A second call for a registered type never replaces it.
     */
    public boolean initializeMarketingSystem(MarketingService i_MarketingService) {
        if (!mShouldSendStatistics) {
            FL.d(LOG_TAG, "Marketing service \"%s\" has not been created and initialized because statistics disabled.", i_MarketingService.name());
            return false;
        }

        if (null != mServices.Get(i_MarketingService)) {
            FL.e(LOG_TAG,"Marketing service \"%s\" has already been initialized.", i_MarketingService.name());
            return false;
        }

        BaseServiceManager marketingService = createServiceByType(i_MarketingService);
        if (null == marketingService) {
            FL.e(LOG_TAG, "Marketing service \"%s\" has not been created and initialized.", i_MarketingService.name());
            return false;
        }

        // Initialize needs mApplication, which is set only in onApplicationCreate.
        if (!marketingService.Initialize(mApplication)) {
            FL.w(LOG_TAG,"Marketing service \"%s\" has not been initialized.", i_MarketingService.name());
            return false;
        }

        FL.i(LOG_TAG,"Marketing service \"%s\" was successfully initialized.", i_MarketingService.name());

        // Stored only after a successful Initialize, so a failed service is never registered and a
        // later call may try again.
        mServices.Put(i_MarketingService, marketingService);

        return true;
    }

    public void setUserIdForMarketingSystem(MarketingService i_MarketingService, String i_UserId) {
        BaseServiceManager marketingService = mServices.Get(i_MarketingService);
        if (null == marketingService) {
            FL.e(LOG_TAG,"Attempt to set user id to \"%s\" in an unregistered service \"%s\".", i_UserId, i_MarketingService.name());
            return;
        }

        FL.i(LOG_TAG,"Set user id to \"%s\" in marketing service \"%s\".", i_UserId, i_MarketingService.name());
        marketingService.SetUserId(i_UserId);
    }

    public void trackSessionForMarketingSystem(MarketingService i_MarketingService) {
        BaseServiceManager marketingService = mServices.Get(i_MarketingService);
        if (null == marketingService) {
            FL.d(LOG_TAG,"Attempt to track session in an unregistered service \"%s\".", i_MarketingService.name());
            return;
        }

        FL.i(LOG_TAG,"Track session in marketing service \"%s\".", i_MarketingService.name());
        marketingService.TrackSession();


    }

    /**
     * Any enum value not matched here yields null, which initializeMarketingSystem reports as a
     * creation failure.
     */
    private BaseServiceManager createServiceByType(MarketingService i_MarketingService) {
        if (i_MarketingService == MarketingService.FIREBASE) {
            return new FirebaseManager();
        }
        else if (i_MarketingService == MarketingService.APPSFLYER) {
            return new AppsflyerManager();
        }
        else if (i_MarketingService == MarketingService.FACEBOOK) {
            return new FacebookManager();
        }

        return null;
    }


    /**
     * Reaches only services that initialized successfully; with none registered, the purchase is
     * not forwarded anywhere.
     */
    public void onPurchase(Purchase purchase, float dollarCost, Map<String, String> additionalData) {
        for (BaseServiceManager serviceManager : mServices.GetAll())
            serviceManager.OnPurchase(purchase, dollarCost, additionalData);
    }

    public boolean shouldSendStatistics() {
        return mShouldSendStatistics;
    }
}
