/*
 * Wires the app's attribution and analytics SDKs behind one lazily created singleton.
 * onApplicationCreate stores the application and context, then runs initialize unless a bool
 * resource asks for a delay; initialize turns on AppsFlyer, the SylarixSwrve wrapper and Facebook
 * app events only when their resources exist in the package. Flags set by initialize and
 * setIsServerProduction gate the later event, purchase and device-id calls, and almost every
 * method reads the stored context, so onApplicationCreate has to run first. Deep-link schemes
 * arrive asynchronously from SDK callbacks into mDeepLinkScheme. Event parameters come in as
 * "key@value" strings.
 */
package com.norroren;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.bosphere.filelogger.FL;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.norroren.socialconnect.SocialConnectMng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylarix.lib.SylarixSwrve;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarketingManager {

    private static final String LOG_TAG = "MarketingManager";
    /**
     * Created on the first instance() call and kept for the rest of the process.
     */
    private static MarketingManager mInstance 	= null;

    private Application 	mApplication 	= null;
    /**
     * Held weakly so the manager does not keep a finished activity alive; initialize posts the
     * Facebook deferred-link fetch through it, so SetActivity must be called before initialize
     * when Facebook is enabled.
     */
    private WeakReference<Activity> 	mActivity 		= null;
    private Test 	    mGameView 		= null;
    private Context 		mContext 		= null;
    /**
     * Becomes true only at the end of the AppsFlyer block in initialize; every method that talks
     * to AppsFlyer, apart from setUserId, returns early or returns "" while it is false.
     */
    private boolean mAppsflyerEnabled = false;
    private boolean mYaMetricaEnabled = false;
    /**
     * Written only by setIsServerProduction; onPurchase needs both this and mAppsflyerEnabled to
     * be true.
     */
    private boolean mSendPurchases = false;

    /**
     * Empty means no scheme is known yet; getDeepLinkScheme then tries its fallbacks.
     */
    private String mDeepLinkScheme = "";
    private boolean mDNAEnabled = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Synchronized so that a first call from an SDK callback thread and one from the game cannot
     * create two instances.
     */
    public static synchronized MarketingManager instance() {
        if ( mInstance == null ) {
            FL.i(LOG_TAG, "create new instance of MarketingManager", new Object[0]);
            mInstance = new MarketingManager();
        }
        return mInstance;
    }

    /**
     * Each SDK is looked up by resource name through getIdentifier, which returns 0 when the
     * package has no such resource, so a missing resource quietly skips that SDK. Needs
     * mApplication and mContext from onApplicationCreate; when start-up init is delayed, the
     * caller runs this itself later.
     */
    public void initialize() {

        if (mApplication == null) {
            FL.e(LOG_TAG, "Cannot initialize marketing system without application instance!");
            return;
        }

        int nResSrc = mContext.getResources().getIdentifier("appsflyer_token", "string", mContext.getPackageName());
        if ( nResSrc != 0 ) {
            AppsFlyerConversionListener afConversionListener = new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    FL.i(LOG_TAG, "onInstallConversionDataLoaded appsflyer");
                    // The whole conversion map is serialised to one JSON object string and handed
                    // to the native side.
                    nativeOnConversionData((new JSONObject(conversionData)).toString());
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    FL.i(LOG_TAG, "onInstallConversionFailure appsflyer");
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    FL.i(LOG_TAG, "onAppOpenAttribution appsflyer");

                    for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                        FL.i(LOG_TAG, entry.getKey() + "," + entry.getValue());
                    }

                    // get deeplink scheme
                    if (conversionData.get("scheme") != null) {
                        MarketingManager.instance().setDeepLinkScheme(conversionData.get("scheme"));
                    } else if (conversionData.get("link") != null) {
                        String schemeLink = conversionData.get("link");

                        String substrFirstIndex = schemeLink.substring( schemeLink.indexOf("//") + 2);
                        int queryIndex = substrFirstIndex.indexOf("?");
                        String substrLastIndex = queryIndex != -1 ? substrFirstIndex.substring(0, queryIndex) : substrFirstIndex;
                        MarketingManager.instance().setDeepLinkScheme(substrLastIndex);
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    FL.i(LOG_TAG, "onAttributionFailure appsflyer");
                }
            };

            FL.i(LOG_TAG, "init appsflyer");
            String appsFlyerDedKey = mContext.getResources().getString(nResSrc);
            // An id saved by setUserId or initMarketingSDKs in an earlier run is applied before
            // init, so the first tracked session already carries it; an empty value means no id
            // has been saved.
            String userID = mContext.getSharedPreferences("GamePreferences", Context.MODE_PRIVATE).getString("userId", "");
            if (!userID.isEmpty()) {
                AppsFlyerLib.getInstance().setCustomerUserId(userID);
            }
            // Collection options are set before init, and init comes before startTracking and
            // reportTrackSession.
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            AppsFlyerLib.getInstance().init(appsFlyerDedKey, afConversionListener,  mContext);
            AppsFlyerLib.getInstance().startTracking( mContext);
            AppsFlyerLib.getInstance().reportTrackSession( mContext);

            mAppsflyerEnabled = true;
        }

        int nGoogleAnalyticsRes = mContext.getResources().getIdentifier("google_analytics_token", "string", mContext.getPackageName());
        if (nGoogleAnalyticsRes != 0) {
            String ga_on_off_toggle = mContext.getResources().getString(nGoogleAnalyticsRes);
        }

        int swrveAppIdInt = mContext.getResources().getIdentifier("swrve_app_id", "integer", mContext.getPackageName());
        int swrveAppKeyString =  mContext.getResources().getIdentifier("swrve_api_key", "string", mContext.getPackageName());
        int swrveSendTimeout = mContext.getResources().getIdentifier("swrve_send_timeout", "integer", mContext.getPackageName());

        // All three resources must exist; if any is missing SylarixSwrve is never initialised
        // here, although the lifecycle methods below still forward to it.
        if (swrveAppIdInt != 0 && swrveAppKeyString != 0 && swrveSendTimeout != 0) {
            int appId = 0;
            String appKey = "";
            int sendTimeout = 0;

            appId = mContext.getResources().getInteger(swrveAppIdInt);
            sendTimeout = mContext.getResources().getInteger(swrveSendTimeout);
            appKey = mContext.getResources().getString(swrveAppKeyString);

            SylarixSwrve.Instance().initialize(mApplication, appId, appKey, sendTimeout);
        }

        int nFacebookEnabledRes = mContext.getResources().getIdentifier("facebook_enabled", "bool", mContext.getPackageName());
        if (nFacebookEnabledRes != 0) {
            boolean isFacebookEnabled = mContext.getResources().getBoolean(nFacebookEnabledRes);
            if (isFacebookEnabled){
                FacebookSdk.setAutoLogAppEventsEnabled(true);

                AppEventsLogger.activateApp(mApplication);

                // The deferred app-link fetch is started from the UI thread of the stored
                // activity; its result comes back later through the completion handler.
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLinkData.fetchDeferredAppLinkData(mContext,
                            new AppLinkData.CompletionHandler() {
                                @Override
                                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                    // A null result means no deferred link was found, and the
                                    // stored scheme is left as it was.
                                    if (appLinkData != null){
                                        FL.i(LOG_TAG,"AppLinkData " + appLinkData.toString());
                                        String scheme = appLinkData.getTargetUri().toString();
                                        FL.i(LOG_TAG,"scheme " + scheme);

                                        // get deeplink scheme
                                        if (scheme.indexOf("?") != -1) {
                                            String substrFirstIndex = scheme.substring( scheme.indexOf("//") + 2);
                                            String substrLastIndex = substrFirstIndex.substring(0, substrFirstIndex.indexOf("?"));

                                            MarketingManager.instance().setDeepLinkScheme(substrLastIndex);
                                        } else {
                                            String substr = scheme.substring(scheme.indexOf("//") + 2);
                                            MarketingManager.instance().setDeepLinkScheme(substr);
                                        }

                                        FL.i(LOG_TAG, "onDeferredAppLinkDataFetched deeplink " + MarketingManager.instance().getDeepLinkScheme());
                                    }
                                }
                            });
                    }
                });
            }
        }

        FL.i(LOG_TAG, "Marketing manager initialized.");
    }

    /**
     * The id is also saved so that the next start-up's initialize applies it before AppsFlyer
     * init; commit writes synchronously.
     */
    public void setUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);

        SharedPreferences.Editor editor = mContext.getSharedPreferences("GamePreferences", Context.MODE_PRIVATE).edit();
        editor.putString("userId", userId);
        editor.commit();
    }

    /**
     * Also reports the activity creation to SylarixSwrve, so it is meant to be called when the
     * game activity is created.
     */
    public void SetActivity(Activity activity){
        mActivity = new WeakReference<Activity>(activity);
        SylarixSwrve.Instance().onActivityCreated(activity);
    }

    /**
     * Must run before any other method, since it supplies the context almost all of them read.
     */
    public void onApplicationCreate(GameApp application){
        mApplication = application;
        mContext = application.getApplicationContext();

        if ( mContext == null) {
            return;
        }

        // When this bool resource exists and is true, initialize is left for the caller to run
        // later; a missing resource means initialise now.
        int nDelayResSrc = mContext.getResources().getIdentifier("IsOtherMarketingSystemsInitDelayed", "bool", mContext.getPackageName());
        boolean canInit = true;
        if (nDelayResSrc != 0){
            canInit = !mContext.getResources().getBoolean(nDelayResSrc);
        }

        if (canInit) {
            initialize();
        }

        // Firebase is obtained whether or not initialize ran, and only here, so
        // sendCustomFirebaseStatistics is a no-op before this point.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    public void onResume(){
        SylarixSwrve.Instance().onActivityResumed();
    }

    public void onPause(){
        SylarixSwrve.Instance().onActivityPaused();
    }

    public void onDestroy(){
        SylarixSwrve.Instance().onActivityDestroyed();
    }

    /**
     * Sends only when onlyProduction is true. An empty param puts the value under
     * "af_description", e.g. ("lvl_up", "5", "") sends {af_description: "5"}, while ("lvl_up",
     * "5", "level") sends {level: "5"}.
     */
    public void submitEventToAppsFlyer(String eventName, String eventValue, String param, boolean onlyProduction, boolean stopEventProcessing) {

        if(!mAppsflyerEnabled){
            return;
        }

        if (!onlyProduction) {
            return;
        }

        Map<String,Object> eventValues = new HashMap<String, Object>();
        if (param.isEmpty()) {
            eventValues.put("af_description", eventValue);
        } else {
            eventValues.put(param, eventValue);
        }
        FL.i(LOG_TAG, "appsflyer trackEvent 1 " + eventName);
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventValues);
    }

    /**
     * Each entry must split on "@" into exactly two parts, e.g. "level@3" becomes level="3".
     * "a@b@c" and "novalue" are logged and dropped, and so is "key@", because split discards
     * trailing empty strings and leaves one part.
     */
    public void submitEventToAppsFlyer(String event, String[] params) {

        if(!mAppsflyerEnabled){
            return;
        }

        Map<String,Object> eventValues = new HashMap<String, Object>();
        for (String param : params) {
            String[] keyValuePair = param.split("@");
            if (keyValuePair.length == 2) {
                eventValues.put(keyValuePair[0], keyValuePair[1]);
            } else {
                FL.e(LOG_TAG, "wrong parameter '" + param + "' for appsflyer event " + event);
            }
        }
        FL.i(LOG_TAG, "appsflyer trackEvent 2 " + event);
        AppsFlyerLib.getInstance().trackEvent(mContext, event, eventValues);
    }

    public void sendMarketingStatistics(String eventType, String eventValue) {

    }

    public void sendMarketingTimeStatistics(String eventType, String startEvent, int duration, int type) {

    }

    public void sendCustomFacebookStatistics(String eventName, String[] params) {
        SocialConnectMng.instance().logCustomEvent(eventName, params);
    }

    /**
     * Returns "" when AppsFlyer was not initialised, so callers get an empty id rather than a call
     * into an uninitialised SDK.
     */
    public String getAppsflyerDeviceId() {
        if (mAppsflyerEnabled) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
        }
        return "";
    }

    /**
     * Implemented in the native library; receives the attribution data as one JSON object string.
     */
    private native void nativeOnConversionData(String conversionData);

    public void onPurchase(Purchase purchase, float priceUSD) {
        // Same as the three-argument form with no extra parameters.
        onPurchase(purchase, priceUSD, new String[0]);
    }

    /**
     * Builds the standard revenue map and sends it either through AppsFlyer's purchase validation
     * or as a plain "af_purchase" event. A null purchase only leaves out the SKU and order id in
     * the plain path; the validation path reads its signature and original JSON, so it needs a
     * purchase.
     */
    public void onPurchase(Purchase purchase, float priceUSD, String[] params) {

        if(!mSendPurchases || !mAppsflyerEnabled){
            return;
        }

        Map<String,Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", priceUSD);
        eventValues.put("af_content_type", "purchase");
        if (purchase != null) {
            eventValues.put("af_content_id", purchase.getSku());
            eventValues.put("af_receipt_id", purchase.getOrderId());
        }
        eventValues.put("af_currency", "USD");

        // Extra parameters are added after the standard keys, so a parameter such as
        // "af_currency@EUR" replaces "USD" in the map, but the validation call still passes "USD"
        // separately.
        for (String param : params) {
            String[] keyValuePair = param.split("@");
            if (keyValuePair.length == 2) {
                eventValues.put(keyValuePair[0], keyValuePair[1]);
            } else {
                FL.e(LOG_TAG, "wrong parameter '" + param + "' for appsflyer purchase event");
            }
        }

        // Validation is used only when this bool resource is true and a play_license_key string
        // also exists; otherwise the plain event is sent.
        boolean isAppsFlyerValidationRequired = false;
        int nStoreLisenceIsRequireValidationResId = mContext.getResources().getIdentifier("is_required_appsflyer_purchase_validation", "bool", mContext.getPackageName());
        if (nStoreLisenceIsRequireValidationResId != 0){
            isAppsFlyerValidationRequired = mContext.getResources().getBoolean(nStoreLisenceIsRequireValidationResId);
        }

        int nStoreLisenceKeyResId = mContext.getResources().getIdentifier("play_license_key", "string", mContext.getPackageName());
        if (isAppsFlyerValidationRequired && nStoreLisenceKeyResId != 0){
            String googlePlayStoreService = mContext.getResources().getString(nStoreLisenceKeyResId);
            Map<String, String> af_params = new HashMap<>();
            // The validation call takes string values, so the float revenue is converted with
            // toString, e.g. 4.99f becomes "4.99".
            for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
                if (entry.getValue() instanceof String) {
                    af_params.put(entry.getKey(), (String) entry.getValue());
                } else {
                    af_params.put(entry.getKey(), entry.getValue().toString());
                }
            }
            af_params.put("af_validated", "true");

            AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mContext, googlePlayStoreService, purchase.getSignature(),
                    purchase.getOriginalJson(), String.valueOf(priceUSD), "USD",
                    af_params);
        } else {
            AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValues);
        }
    }

    /**
     * Returns until onApplicationCreate has fetched Firebase; parameters use the same "key@value"
     * format, and malformed ones are logged and left out of the bundle.
     */
    void sendCustomFirebaseStatistics(String eventType, String[] params) {

        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        for (String param : params) {
            String[] keyValuePair = param.split("@");
            if (keyValuePair.length == 2) {
                bundle.putString(keyValuePair[0], keyValuePair[1]);
            } else {
                FL.e(LOG_TAG, "wrong parameter '" + param + "' for firebase event " + eventType);
            }
        }

        mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    /**
     * The flag is stored only when a context exists and an is_production bool resource is present;
     * otherwise mSendPurchases keeps its previous value.
     */
    public void setIsServerProduction(boolean needSendPurchase) {

        if (mContext == null) {
            return;
        }

        try {
            int isProductionResId = mContext.getResources().getIdentifier("is_production", "bool", mContext.getPackageName());

            if (isProductionResId == 0) {
                return;
            }

            boolean isProduction = mContext.getResources().getBoolean(isProductionResId);

            mSendPurchases = needSendPurchase;
        } catch (NullPointerException exc) {
            FL.e(LOG_TAG, "Something wrong " + exc.getLocalizedMessage());
        }
    }

    /**
     * Tries three sources in order: the stored scheme, then the af_dp value in the AppsFlyer
     * install referrer, then the scheme held by GameApp. Never returns null, since a null result
     * becomes "".
     */
    public String getDeepLinkScheme() {
        FL.i(LOG_TAG, "deeplink1 = " + mDeepLinkScheme);
        if (TextUtils.isEmpty(mDeepLinkScheme)) {
            FL.i(LOG_TAG, "deeplink2 = " + mDeepLinkScheme);
            String strReferedReferrer = AppsFlyerProperties.getInstance().getReferrer(mContext);
            if (strReferedReferrer != null) {
                FL.i(LOG_TAG, "referrer - " + strReferedReferrer);
                // The referrer is read as "&"-separated "key=value" pairs, e.g.
                // "utm_source=x&af_dp=promo" yields "promo". Pairs with no "=" or an empty value
                // are skipped, the key match ignores case, and the first af_dp found wins.
                String[] strReferreds = strReferedReferrer.split("&");
                for (String strReferredData : strReferreds) {
                    String[] strReferredDataArr = strReferredData.split("=");
                    if (strReferredDataArr.length <= 1) {
                        continue;
                    }
                    if (strReferredDataArr[0].equalsIgnoreCase("af_dp")) {
                        setDeepLinkScheme(strReferredDataArr[1]);
                        break;
                    }
                }
            }
        }

        FL.i(LOG_TAG, "deeplink3 = " + mDeepLinkScheme);
        if (TextUtils.isEmpty(mDeepLinkScheme)) {
            // mApplication is always set from a GameApp in onApplicationCreate, so the cast holds
            // once that has run.
            GameApp gameApp = (GameApp) mApplication;
            if (gameApp != null) {
                FL.i(LOG_TAG, "deeplink4 = " + gameApp.getDeeplinkScheme());
                mDeepLinkScheme = gameApp.getDeeplinkScheme();
            }
        }

        FL.i(LOG_TAG, "deeplink5 = " + mDeepLinkScheme);
        return mDeepLinkScheme == null ? "" : mDeepLinkScheme;
    }

    /**
     * Called from SDK callbacks as well as the game; each call replaces any earlier scheme.
     */
    public void setDeepLinkScheme(String scheme) {
        FL.i(LOG_TAG, "setDeepLinkScheme = " + scheme);
        mDeepLinkScheme = scheme;
    }

    /**
     * Sends "user_id_obtained" only when AppsFlyer is enabled, then saves the id like setUserId
     * does. When there is no context it returns before saving anything.
     */
    public void initMarketingSDKs(String userId) {

        if (mAppsflyerEnabled) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
            AppsFlyerLib.getInstance().trackEvent(mContext, "user_id_obtained", null);
        }

        if (mContext == null) {
            return;
        }

        PackageInfo pInfo = null;
        try {
            // A missing package or null manager is logged and leaves pInfo null, which the next
            // check handles.
            pInfo = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), 0);
        } catch( PackageManager.NameNotFoundException | NullPointerException ex ) {
            ex.printStackTrace();
        }

        if ( null != pInfo ) {
            String versionStr = pInfo.versionName;
        }

        SharedPreferences.Editor editor = mContext.getSharedPreferences("GamePreferences", Context.MODE_PRIVATE).edit();
        editor.putString("userId", userId);
        editor.commit();
    }

    /**
     * Returns "" before onApplicationCreate has supplied a context; otherwise returns
     * DeviceUuidFactory's UUID as a string.
     */
    public String getUDID() {
        if ( mContext == null ) {
            return "";
        }
        DeviceUuidFactory deviceIdHelper = new DeviceUuidFactory(mContext.getApplicationContext());
        return deviceIdHelper.getDeviceUuid().toString();
    }
}
