/*
 * Sends the install-referrer broadcast to the app's receivers and checks that ReferralReceiver and
 * ReferrerReceiver each keep the referrer in their own store. It also checks that a report reaches
 * the ad server from a worker thread. The report is seen by collecting java.util.logging records
 * from org.apache.http and marking each with the thread that logged it.
 */
package com.norroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The install-referrer broadcast as Play delivers it to the manifest's three receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void send(String action, String receiver, String referrer) {
        // The intent is limited to the app's package so only its own receivers get it; an explicit
        // class name sends it to one receiver whatever its action.
        Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra("referrer", referrer);
        if (receiver != null) intent.setClassName(context, receiver);
        context.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsStoredAndReportedToTheAdServer() throws InterruptedException {
        final List<String> http = Collections.synchronizedList(new ArrayList<String>());
        final Thread main = Thread.currentThread();
        Logger logger = Logger.getLogger("org.apache.http");
        // Level ALL lets every HTTP log record reach the handler below.
        logger.setLevel(Level.ALL);
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) {
                // Each record is marked main or worker by comparing the logging thread with the
                // test thread.
                http.add((Thread.currentThread() == main ? "main: " : "worker: ") + r.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        };
        logger.addHandler(handler);
        // Before any broadcast, ReferralReceiver reports an empty referrer.
        assertEquals("", ReferralReceiver.Referrer(context));

        send(INSTALL_REFERRER, null, "utm_source=farm&utm_medium=ad"); // a device with no device id
        // The report is sent in the background, so waitFor polls until the first HTTP record
        // arrives.
        TestState.waitFor(() -> !http.isEmpty());
        // The logger is global, so its handler is removed to keep it from collecting records in
        // later tests.
        logger.removeHandler(handler);
        assertEquals("utm_source=farm&utm_medium=ad", ReferralReceiver.Referrer(context));
        // ReferrerReceiver keeps the referrer under REFERRER in the default shared preferences,
        // while ReferralReceiver is read through its own accessor.
        assertEquals("utm_source=farm&utm_medium=ad", prefs.getString(ReferrerReceiver.REFERRER, null));
        // the report goes out on a worker thread, as Android allows no network on the main thread
        assertTrue(http.toString(), http.get(0).startsWith("worker: ") && http.get(0).contains("http://ads.mdotm.com"));
    }

    @Test
    public void emptyOrOtherReferrersAndAnUnreadableDeviceId() {
        // Without the phone-state permission the device id cannot be read, yet both receivers must
        // still store the referrer.
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        send(INSTALL_REFERRER, null, "first");
        // An empty referrer leaves ReferralReceiver at "first" but replaces ReferrerReceiver's
        // value with "".
        send(INSTALL_REFERRER, null, "");
        assertEquals("first", ReferralReceiver.Referrer(context));
        assertEquals("", prefs.getString(ReferrerReceiver.REFERRER, null));

        // With another action, ReferralReceiver ignores the broadcast, while ReferrerReceiver
        // stores "second" whatever the action.
        send("other", ReferralReceiver.class.getName(), "second");
        send("other", ReferrerReceiver.class.getName(), "second");
        assertEquals("first", ReferralReceiver.Referrer(context));
        assertEquals("second", prefs.getString(ReferrerReceiver.REFERRER, null));
    }
}
