/*
 * Drives the PushManager held by a started HotelActivity. It checks notifications posted at once
 * (plain text or picture, each opening the activity on tap) and notifications scheduled as alarms
 * and posted when the alarm fires. It also checks the push token that RegistrationIntentService
 * fetches and that the token listener replaces. Creating a PushManager starts the registration
 * service, so runRegistration has to come after it, and each call consumes one such start. The
 * token and the FirebaseMessaging and GoogleApiAvailability settings are static, so they carry
 * over between calls unless they are reset.
 */
package com.norroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norroren.gcm.RegistrationIntentService;
import com.sylarix.farmscapes.HotelActivity;
import com.sylarix.farmscapes.gcm.HotelPushListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications and the push token, from the activity's PushManager and the push services. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private HotelActivity activity;
    private PushManager push;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestState.reset();
        // The token is static, so it is cleared to keep a token from an earlier test from
        // satisfying these assertions.
        PushManager.setPushToken(null);
        activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
        // The activity is read through com.norroren.Test to reach its mPushManager field.
        push = ((com.norroren.Test) activity).mPushManager;
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * Returns null for a missing extra, so assertEquals compares null instead of throwing on
     * toString.
     */
    private static String text(Notification n, String key) {
        CharSequence value = n.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    /** Runs the RegistrationIntentService that PushManager started, then the token listener on the main thread. */
    private static void runRegistration() {
        // Takes the next started service and asserts it is the registration service, so a missing
        // or different start fails here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1).get();
        // The service handles its intent on its own looper, read from the IntentService field
        // mServiceLooper; the main looper is then idled so token callbacks posted there run too.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notifyNowPostsTextOrPictureThatOpensTheGame() {
        // An empty second argument gives a plain big-text notification, and a non-empty one such
        // as "icon" gives a picture notification; they get ids 1 and 2 in call order.
        push.sendNotification("Your crops are ready", "");
        push.sendNotification("A new field", "icon");

        Notification plain = notifications.getNotification(1);
        assertEquals("Farmscapes", text(plain, Notification.EXTRA_TITLE));
        assertEquals("Your crops are ready", text(plain, Notification.EXTRA_TEXT));
        assertEquals("Your crops are ready", text(plain, Notification.EXTRA_BIG_TEXT));
        // The channel must exist, because notifications on a channel that has not been created are
        // not shown on Android 8 and later.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(plain.getChannelId()));
        Intent tap = shadowOf(plain.contentIntent).getSavedIntent();
        assertTrue(shadowOf(plain.contentIntent).isActivityIntent());
        assertEquals(HotelActivity.class.getName(), tap.getComponent().getClassName());

        Notification picture = notifications.getNotification(2);
        assertEquals("A new field", text(picture, Notification.EXTRA_SUMMARY_TEXT));
        assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void notifyLaterFiresThroughThePublisherAndAllowsFifteenAlarms() {
        long now = SystemClock.elapsedRealtime();
        push.scheduleNotification("Harvest time", "", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is in seconds on the elapsed-realtime clock: 60 becomes now + 60000 ms.
        assertEquals(now + 60000, alarm.getTriggerAtMs());
        // Scheduling alone posts nothing; the notification appears only when the alarm fires.
        assertNull(notifications.getNotification(1));

        alarms.fireAlarm(alarm);
        // The fired alarm's broadcast reaches the publisher on the main looper, so the looper must
        // be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harvest time", text(notifications.getNotification(1), Notification.EXTRA_TEXT));

        int before = alarms.getScheduledAlarms().size();
        for (int i = 2; i <= 16; i++) push.scheduleNotification("Push " + i, "", 60 + i);
        // Fifteen more requests raise the alarm count by fourteen, not fifteen, so a cap is
        // reached within this loop.
        assertEquals(before + 14, alarms.getScheduledAlarms().size());

        push.clear();
        // clear cancels every pending alarm, and scheduling works again after it, which shows the
        // cap was lifted.
        assertEquals(0, alarms.getScheduledAlarms().size());
        push.scheduleNotification("Again", "", 30);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void pushTokenIsFetchedRefreshedAndMessagesAreLogged() {
        runRegistration();
        // The fetched token is whatever FirebaseMessaging.token holds at that moment.
        assertEquals(FirebaseMessaging.token, PushManager.getPushToken());

        // A new-token message carrying a "token" extra replaces the stored token.
        Robolectric.buildService(RegistrationIntentService.IDRefreshListenerService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fresh")).create().startCommand(0, 1);
        assertEquals("fresh", PushManager.getPushToken());

        Robolectric.buildService(HotelPushListenerService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("from", "sender-1").putExtra("offer", "gold")).create().startCommand(0, 1);
        // The message listener logs the sender and the data map under the tag PushListenerService.
        String log = ShadowLog.getLogsForTag("PushListenerService").toString();
        assertTrue(log, log.contains("From: sender-1") && log.contains("{offer=gold}"));
    }

    @Test
    public void noTokenWithoutPlayServicesOrWhenTheFetchFails() {
        GoogleApiAvailability.setAvailability(1); // SERVICE_MISSING
        // With Play services reported missing, registration ends with no token.
        runRegistration();
        assertNull(PushManager.getPushToken());

        GoogleApiAvailability.setAvailability(0);
        FirebaseMessaging.token = null;
        // A new PushManager starts another registration service, which runRegistration then
        // consumes; with a null token from Firebaseing it still ends with no token.
        push = new PushManager(activity);
        runRegistration();
        assertNull(PushManager.getPushToken());
    }
}
