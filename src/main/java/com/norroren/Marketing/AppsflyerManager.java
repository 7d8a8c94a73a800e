/*
 * Connects the AppsFlyer SDK to the marketing base class. Initialize requires a token from string
 * resources, and reads an optional purchase-validation setup from further resources. The base
 * class then allows tracking, events and purchases only after initialization and a started
 * session. Purchases are logged as an af_purchase event in USD, or, when validation is on, passed
 * to the SDK's validation call together with the Play signature and original JSON. The two inner
 * listeners only log SDK results.
 */
package com.norroren.Marketing;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bosphere.filelogger.FL;

import java.util.HashMap;
import java.util.Map;

class AppsflyerManager extends BaseServiceManager {
    /**
     * The appsflyer_token value, used by both init and start.
     */
    private String mAppToken;
    /**
     * Set only when purchase validation is enabled.
     */
    private String mAppPlayLicenseKey;
    /**
     * Application context set in Initialize; every Impl method passes it to the SDK.
     */
    private Context mContext;
    /**
     * True only when the bool resource exists and is true, and play_license_key exists and is
     * non-empty.
     */
    private boolean mPurchaseValidation = false;

    private final String LOG_TAG = "AppsflyerManager";

    /**
     * Returns false, leaving the base class uninitialized, when the resource lookup gives id 0 (no
     * such resource) or the token is empty; after that, every base-class call is rejected with an
     * error log.
     */
    @Override
    public boolean Initialize(Application application) {
        Context context = application.getApplicationContext();

        int resources_id = context.getResources().getIdentifier("appsflyer_token", "string", context.getPackageName());
        boolean key_exists = resources_id != 0;
        if (!key_exists) {
            FL.i(LOG_TAG, "Appsflyer's token key \"appsflyer_token\" is not registered in Manifest file. AppsflyerManager cannot be initialized.");
            return false;
        }

        String appsflyer_token = context.getResources().getString(resources_id);
        if (appsflyer_token.isEmpty()) {
            FL.e(LOG_TAG, "Appsflyer's token key \"appsflyer_token\" value is empty string. AppsflyerManager cannot be initialized.");
            return false;
        }

        FL.i(LOG_TAG, "AppsflyerManager will be initialized.");


        AppsFlyerConversionListener conversionDataListener = new ConversionDataLogger();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

        appsFlyer.setCollectIMEI(false); // don't collect IMEI
        appsFlyer.setCollectAndroidID(false); // don't collect android ID

        appsFlyer.init(appsflyer_token, conversionDataListener, context);

        mContext = context;
        mAppToken = appsflyer_token;

        // Needs mContext, which is set just above.
        InitializePurchaseValidationSettings();
        // The base class is marked initialized only after the SDK init has run.
        return super.Initialize(application);
    }

    /**
     * Checks run in order: the flag resource, its value, the license key resource, then its value.
     * The first missing, false or empty one returns early and leaves validation off.
     */
    private void InitializePurchaseValidationSettings() {
        int resources_id = mContext.getResources().getIdentifier("is_required_appsflyer_purchase_validation", "bool", mContext.getPackageName());
        boolean key_key_exist = resources_id != 0;
        if (!key_key_exist) {
            FL.i(LOG_TAG, "Appsflyer's purchase validation is disabled: \"is_required_appsflyer_purchase_validation\" key is not found.");
            return;
        }

        boolean is_enabled = mContext.getResources().getBoolean(resources_id);
        if (!is_enabled) {
            FL.i(LOG_TAG, "Appsflyer's purchase validation is disabled.");
            return;
        }

        resources_id = mContext.getResources().getIdentifier("play_license_key", "string", mContext.getPackageName());
        key_key_exist = resources_id != 0;
        String play_license_key;
        if (!key_key_exist) {
            FL.i(LOG_TAG, "Appsflyer's purchase validation is disabled: \"play_license_key\" key is not found.");
            return;
        }

        play_license_key = mContext.getResources().getString(resources_id);
        if (play_license_key.isEmpty()) {
            FL.i(LOG_TAG, "Appsflyer's purchase validation is disabled, because \"play_license_key\" is empty.");
            return;
        }

        mPurchaseValidation = true;
        mAppPlayLicenseKey = play_license_key;
        FL.i(LOG_TAG, "Appsflyer's purchase validation is enabled.");
    }


    @Override
    public String GetSdkVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    protected void SetUserIdImpl(String uid)  {
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    /**
     * Starts the SDK with the token and a logging listener, then logs a session.
     */
    @Override
    protected void TrackSessionImpl() {
        RequestLogger requestLogger = new RequestLogger();

        AppsFlyerLib.getInstance().start(mContext, mAppToken, requestLogger);

        AppsFlyerLib.getInstance().logSession(mContext);
    }

    @Override
    protected void SendEventImpl(String name, Map<String, String> event_params)
    {
        // The SDK takes Object values, so the strings are copied into a new map.
        Map<String, Object> convertedParams = new HashMap<>();
        for (Map.Entry<String, String> entry : event_params.entrySet()) {
            convertedParams.put(entry.getKey(), entry.getValue());
        }
        AppsFlyerLib.getInstance().logEvent(mContext, name, convertedParams);
    }

    /**
     * Fixed keys go in first and additionalData after them, so a matching key overrides them; for
     * example {"af_currency":"EUR"} replaces "USD" in the logged event map.
     */
    @Override
    protected void OnPurchaseImpl(Purchase purchase, float dollarCost, Map<String, String> additionalData) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", dollarCost);
        eventValue.put("af_content_type","purchase");
        eventValue.put("af_currency", "USD");
        // Without a purchase, the content and receipt ids are left out.
        if (purchase != null) {
            eventValue.put("af_content_id", purchase.getSku());
            eventValue.put("af_receipt_id", purchase.getOrderId());
        }

        for (Map.Entry<String, String> entry : additionalData.entrySet()) {
            eventValue.put(entry.getKey(), entry.getValue());
        }

        if (mPurchaseValidation == false) {
            AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventValue);
        }
        else {
            // The validation call takes String values: strings pass through and other values use
            // toString, so a revenue of 0.99f becomes "0.99".
            Map<String, String> convertedParams = new HashMap<>();
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                if (entry.getValue() instanceof String)
                    convertedParams.put(entry.getKey(), (String) entry.getValue());
                else
                    convertedParams.put(entry.getKey(), entry.getValue().toString());
            }

            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(mContext,
                    this.mAppPlayLicenseKey,
                    purchase.getSignature(),
                    purchase.getOriginalJson(),
                    String.valueOf(dollarCost), // EX: 1.0
                    "USD",
                    convertedParams);
        }
    }

    /**
     * Listener for start; only logs success or the error code and description.
     */
    private class RequestLogger implements AppsFlyerRequestListener {
        @Override
        public void onSuccess() {
            FL.i(LOG_TAG, "Launch sent successfully, got 200 response code from server.");
        }

        @Override
        public void onError(int code, String description) {
            FL.i(LOG_TAG, "Launch failed to be sent:\n" +"Error code: "+code+"\n"+ "Error description: " + description);
        }
    }

    /**
     * Only logs conversion and attribution callbacks; it takes no other action.
     */
    private class ConversionDataLogger implements AppsFlyerConversionListener {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            FL.i(LOG_TAG, "onConversionDataSuccess: " + conversionData.toString());
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            FL.i(LOG_TAG, "onConversionDataFail: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
            FL.i(LOG_TAG, "onAppOpenAttribution: " + attributionData.toString());
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            FL.i(LOG_TAG, "onAttributionFailure: " + errorMessage);
        }
    }

}
