/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer, not served here): result of a start request.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
