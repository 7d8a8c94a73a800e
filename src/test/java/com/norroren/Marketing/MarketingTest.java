/*
 * Checks the marketing layer that GameApp.onCreate starts. When statistics are on, it starts Swrve
 * from resources and then lets the engine start the Firebase, AppsFlyer and Facebook services and
 * route user ids, sessions, custom events and purchases to them. The app() helper builds a GameApp
 * whose application context overrides chosen boolean and string resources by entry name and
 * reports a chosen package. A fresh MarketingManager can then be started under other settings.
 * Results are read from static fields on the library classes, which are reset before each test.
 */
package com.norroren.Marketing;

import static com.norroren.Marketing.MarketingService.APPSFLYER;
import static com.norroren.Marketing.MarketingService.FACEBOOK;
import static com.norroren.Marketing.MarketingService.FIREBASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norroren.GameApp;
import com.norroren.TestState;
import com.swrve.sdk.SwrveSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Marketing: GameApp.onCreate starts it; the engine then starts services and sends through it. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {
    /**
     * Event parameters shared by the tests; the value 3 is read back from the Firebase bundle and
     * the Facebook log.
     */
    private final Map<String, String> level = Collections.singletonMap("level", "3");

    @Before
    public void setUp() {
        TestState.reset();
        AppEventsLogger.sent.clear();
    }

    /** The application as a build whose resources give these values (others as built), under this package. */
    static GameApp app(Map<String, Object> values, String packageName) {
        // Entries missing from the map fall through to the real resource via super, so only the
        // named entries change.
        Resources real = RuntimeEnvironment.getApplication().getResources();
        Resources res = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                // Keys are resource entry names, not ids; a map value of another type fails this
                // cast with ClassCastException.
                return (Boolean) values.getOrDefault(getResourceEntryName(id), super.getBoolean(id));
            }

            @Override
            public String getString(int id) {
                return (String) values.getOrDefault(getResourceEntryName(id), super.getString(id));
            }
        };
        // The GameApp below hands out this context as its application context, so settings read
        // through it see both the overridden resources and the chosen package.
        Context ctx = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return res;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        return new GameApp() {
            @Override
            public Context getApplicationContext() {
                return ctx;
            }
        };
    }

    @Test
    public void statisticsOnStartsSwrveFromResources() {
        // No manager is built here: Robolectric already created the application, whose start
        // configured Swrve with app id 1, send interval 60 and the game's activity class.
        assertEquals(RuntimeEnvironment.getApplication(), SwrveSDK.application);
        assertEquals(1, SwrveSDK.appId);
        assertEquals("placeholder-swrve-key", SwrveSDK.apiKey);
        assertEquals(60, SwrveSDK.config.getSendInterval());
        assertEquals(com.norroren.Test.class, SwrveSDK.config.getActivityClass());
    }

    @Test
    public void statisticsOffOrAbsentRefusesEveryService() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Two ways statistics end up off: the flag set to false under the real package, or no
        // overrides under "android", where the game's settings are absent.
        for (GameApp app : new GameApp[] {app(Collections.singletonMap("ShouldSendMarketingStatistics", false), pkg),
                app(Collections.emptyMap(), "android")}) {
            // Swrve's record is cleared first because the application's own start already filled
            // it.
            SwrveSDK.reset();
            MarketingManager m = new MarketingManager();
            m.onApplicationCreate(app);
            assertNull(SwrveSDK.application);
            // Every service is refused, not only Swrve.
            for (MarketingService s : MarketingService.values()) assertFalse(m.initializeMarketingSystem(s));
        }
    }

    @Test
    public void servicesTakeSessionsEventsAndPurchases() throws Exception {
        MarketingManager m = MarketingManager.instance();
        for (MarketingService s : MarketingService.values()) {
            assertTrue(m.initializeMarketingSystem(s));
            // A second initialize of an already started service returns false.
            assertFalse(m.initializeMarketingSystem(s));
            m.setUserIdForMarketingSystem(s, "player-7");
            m.trackSessionForMarketingSystem(s);
            m.sendCustomStatistics(s, "level_up", level);
        }
        // The productId in the purchase JSON becomes AppsFlyer's af_content_id, and the price 2.5
        // becomes af_revenue and Facebook's 2.5 USD.
        m.onPurchase(new Purchase("{\"productId\":\"gems\",\"orderId\":\"o-1\"}", "sig"), 2.5f, Collections.emptyMap());

        assertEquals("level_up", FirebaseAnalytics.events.get(0).getKey());
        assertEquals("3", FirebaseAnalytics.events.get(0).getValue().getString("level"));
        assertEquals("player-7", AppsFlyerLib.customerUserId);
        // One session, from the single trackSession call made for AppsFlyer in the loop.
        assertEquals(1, AppsFlyerLib.sessions);
        assertEquals("level_up", AppsFlyerLib.events.get(0).getKey());
        assertEquals("af_purchase", AppsFlyerLib.events.get(1).getKey());
        assertEquals(2.5f, AppsFlyerLib.events.get(1).getValue().get("af_revenue"));
        assertEquals("gems", AppsFlyerLib.events.get(1).getValue().get("af_content_id"));
        // Facebook receives activateApp for the session, the custom event with its parameters,
        // then the purchase with empty parameters.
        assertEquals("[activateApp, level_up {level=3}, purchase 2.5 USD {}]", AppEventsLogger.sent.toString());
    }

    @Test
    public void callsOutsideASessionAndUnregisteredServicesAreDropped() {
        MarketingManager m = MarketingManager.instance();
        // Before initialize, events and user ids are dropped and the SDK version reads as an empty
        // string.
        m.sendCustomStatistics(APPSFLYER, "early", level);
        m.setUserIdForMarketingSystem(APPSFLYER, "player-7");
        assertEquals("", m.getSdkVersionForMarketingSystem(APPSFLYER));
        assertTrue(m.initializeMarketingSystem(APPSFLYER));

        // Events are kept only while a non-empty user id is set. "early" (no id yet) and "after"
        // (id cleared with "") are dropped, leaving only "in". AppsFlyer's start counter stays 0
        // despite two trackSession calls.
        m.trackSessionForMarketingSystem(APPSFLYER);
        m.sendCustomStatistics(APPSFLYER, "early", level);
        // A null purchase passes without an exception and records nothing.
        m.onPurchase(null, 1f, Collections.emptyMap());
        assertNull(AppsFlyerLib.customerUserId);

        m.setUserIdForMarketingSystem(APPSFLYER, "player-7");
        m.sendCustomStatistics(APPSFLYER, "in", level);
        m.setUserIdForMarketingSystem(APPSFLYER, "");
        m.sendCustomStatistics(APPSFLYER, "after", level);
        m.trackSessionForMarketingSystem(APPSFLYER);
        assertEquals(1, AppsFlyerLib.events.size());
        assertEquals("in", AppsFlyerLib.events.get(0).getKey());
        assertEquals(0, AppsFlyerLib.starts);
    }

    @Test
    public void servicesRefusedByTheirOwnSettings() {
        Map<String, Object> values = new HashMap<>();
        // An empty AppsFlyer token and a false Facebook flag each refuse only their own service;
        // Firebase, with no setting changed, still starts.
        values.put("appsflyer_token", "");
        values.put("facebook_enabled", false);
        MarketingManager m = new MarketingManager();
        m.onApplicationCreate(app(values, RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(m.initializeMarketingSystem(APPSFLYER));
        assertFalse(m.initializeMarketingSystem(FACEBOOK));
        assertTrue(m.initializeMarketingSystem(FIREBASE));
        // The refused AppsFlyer was never given a dev key.
        assertNull(AppsFlyerLib.devKey);
        // Calls to the refused Facebook service are dropped, so nothing is logged.
        m.setUserIdForMarketingSystem(FACEBOOK, "player-7");
        m.trackSessionForMarketingSystem(FACEBOOK);
        assertTrue(AppEventsLogger.sent.isEmpty());
    }
}
