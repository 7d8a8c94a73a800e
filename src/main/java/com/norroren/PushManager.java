/*
 * Shows local notifications at once or after a delay, optionally with a big picture, and holds the
 * push token in a process-wide slot. The constructor creates the notification channel and starts
 * the registration service. scheduleNotification then either posts the built notification directly
 * or hands it to an alarm whose broadcast reaches NotificationPublisher, which posts it. Delayed
 * alarms use request codes 1 to MAX_ALARM_COUNT, and clear cancels that whole range and resets the
 * counter so the codes can be reused.
 */
package com.norroren;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.bosphere.filelogger.FL;
import com.norroren.gcm.RegistrationIntentService;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class PushManager {

    /**
     * The same id is used when creating the channel and when building notifications on API 26+, so
     * the two must match.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "my_channel";

    private static String TAG = "PushManager";

    private static String NOTIFICATION_ID = "notification-id";
    private static String NOTIFICATION = "notification";
    /**
     * Upper bound on delayed alarms between calls to clear, and also the code range that clear
     * walks when cancelling.
     */
    private static int MAX_ALARM_COUNT = 15;

    /**
     * Static and shared by every instance and by buildNotification, so a constructor given a
     * non-empty action changes it for all later notifications.
     */
    private static String PUSH_NOTIFICATION_ACTION = Intent.ACTION_MAIN;

    /**
     * Request-code counter for delayed alarms; distinct codes keep one scheduled PendingIntent
     * from replacing another.
     */
    private final AtomicInteger _lastAlarmId = new AtomicInteger(0);
    /**
     * Notification id counter, incremented once per call, so successive notifications get distinct
     * ids and do not replace one another.
     */
    private final AtomicInteger _lastId = new AtomicInteger(0);
    private final Activity _activity;

    /**
     * Static so the token can be read without a PushManager instance.
     */
    private final static AtomicReference<String> _pushToken = new AtomicReference<>();

    public static void setPushToken(String token) {
        _pushToken.set(token);
    }

    public static String getPushToken() {
        return _pushToken.get();
    }

    public PushManager(Activity activity) {
        this(activity, "");
    }

    public PushManager(Activity activity, String action) {
        _activity = activity;

        // An empty action keeps the current value, which starts as Intent.ACTION_MAIN.
        if (!action.isEmpty()) {
            PUSH_NOTIFICATION_ACTION = action;
        }

        // From API 26 a notification on a channel that does not exist is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, _activity.getString(_activity.getApplicationInfo().labelRes), NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        Intent intent = new Intent(_activity, RegistrationIntentService.class);
        // startService can throw IllegalStateException when the app may not start a background
        // service; catching it lets construction complete.
        try {
            _activity.startService(intent);
        } catch (IllegalStateException e) {
            FL.e(TAG, "Error startService " + e.getLocalizedMessage());
        }
    }

    public void sendNotification(String text, String imageName) {
        scheduleNotification(text, imageName, 0);
    }

    /**
     * delay is in seconds, and zero or negative posts at once. The id is taken before the
     * alarm-limit check, so a delayed push that is refused still uses up an id.
     */
    public void scheduleNotification(String text, String imageName, int delay) {
        FL.d(TAG, "Scheduled push \"" + text + "\" after " + delay + " sec");
        int id = _lastId.incrementAndGet();

        Notification notification = buildNotification(_activity, _activity.getClass(), text, imageName, delay);

        if (delay > 0) {
            int code = _lastAlarmId.incrementAndGet();
            // With MAX_ALARM_COUNT at 15, the 16th delayed call since the last clear gets code 16
            // and returns without scheduling anything.
            if (code > MAX_ALARM_COUNT) {
                FL.e(TAG, "Cannot schedule push - maximum alarm count of " + MAX_ALARM_COUNT + " reached");
                return;
            }
            Intent notificationIntent = new Intent(_activity, NotificationPublisher.class);
            notificationIntent.putExtra(NOTIFICATION_ID, id);
            notificationIntent.putExtra(NOTIFICATION, notification);

            // FLAG_UPDATE_CURRENT makes a PendingIntent with a reused code carry the new extras
            // instead of keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, code, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The elapsed-realtime clock is unaffected by wall-clock changes; delay 30 fires 30000
            // ms from now.
            long futureInMillis = SystemClock.elapsedRealtime() + (delay * 1000L);
            try {
                AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
                // From API 31 (S) the inexact setAndAllowWhileIdle is used, which needs no
                // exact-alarm permission; earlier releases use the exact variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
                }
            } catch (final Throwable e) {
                FL.e(TAG, "Cannot schedule push into AlarmManager. The exception was thrown with message: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        }
        FL.d(TAG, "Push id = " + id);
    }

    /**
     * Builds the same component Intent used when scheduling, so each code in 1..MAX_ALARM_COUNT
     * matches the scheduled alarm's PendingIntent; codes outside that range are left alone.
     */
    public void clear() {
        FL.d(TAG, "Clearing push alarms");
        AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(_activity, NotificationPublisher.class);
        for (int code = 1; code <= MAX_ALARM_COUNT; code++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, code, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
        _lastAlarmId.set(0);
    }

    /**
     * The title is the application label, and setWhen is now plus delay seconds, so a delayed
     * notification shows the time at which it appears.
     */
    public static Notification buildNotification(Context context, Class<?> targetClass, String text, String imageName, int delay) {
        Intent notificationIntent = new Intent(context, targetClass);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(PUSH_NOTIFICATION_ACTION);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final int iconId = R.drawable.small_icon;
        final int largeIconId = R.drawable.icon;
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        NotificationCompat.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(iconId).setLargeIcon(largeIconBitmap).setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                    .setContentText(text).setAutoCancel(true).setWhen(System.currentTimeMillis() + 1000 * delay);
        } else {
            // Before API 26 there are no channels, so the builder is given a null channel id.
            notificationBuilder = new NotificationCompat.Builder(context, null).setSmallIcon(iconId).setLargeIcon(largeIconBitmap).setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                    .setContentText(text).setAutoCancel(true).setWhen(System.currentTimeMillis() + 1000 * delay);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            // A non-empty imageName is looked up as a drawable in the app package and shown with
            // BigPictureStyle, with the text as summary; otherwise BigTextStyle shows the full
            // text.
            if (imageName != null && !imageName.isEmpty()) {
                int bigIconId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                Bitmap bigIconBitmap = BitmapFactory.decodeResource(context.getResources(), bigIconId);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigIconBitmap).setSummaryText(text));
            } else {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            }
        }

        //Create PendingIntent for our activity
        int code = (int) System.currentTimeMillis();
        // The current time, cut to an int, serves as the request code, so each content intent gets
        // its own PendingIntent rather than overwriting an earlier one's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, code, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        return notificationBuilder.build();
    }

    public Context getActivity() {
        return _activity;
    }

    public static class NotificationPublisher extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads back the extras put in by scheduleNotification; a missing id defaults to 0.
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);

            FL.d(TAG, "Alarm received, sending push id = " + id);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        }

    }

}
