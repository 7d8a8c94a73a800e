/*
 * Stand-in for the Facebook Android SDK (not served here): app events wait in the logger until
 * flush() "sends" them to `sent`, in memory.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    /** Events sent so far, in order: "name {params}", "purchase AMOUNT CUR {params}", "activateApp". */
    public static final List<String> sent = new ArrayList<>();

    private final List<String> mPending = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        sent.add("activateApp");
    }

    public void logEvent(String name, Bundle parameters) {
        mPending.add(name + " " + describe(parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        logPurchase(amount, currency, new Bundle());
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        mPending.add("purchase " + amount + " " + currency + " " + describe(parameters));
    }

    public void flush() {
        sent.addAll(mPending);
        mPending.clear();
    }

    private static String describe(Bundle parameters) {
        Map<String, Object> sorted = new TreeMap<>();
        for (String key : parameters.keySet()) sorted.put(key, parameters.get(key));
        return sorted.toString();
    }
}
