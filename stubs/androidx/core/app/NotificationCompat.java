/*
 * Replacement for androidx.core's NotificationCompat (an AAR on Google's Maven, not reachable
 * here): the builder and styles the project uses, handing on to android.app.Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

    public static class Builder {
        private final Notification.Builder mBuilder;

        /** From API 26 the notification is posted on channelId; below that the id is ignored. */
        public Builder(Context context, String channelId) {
            mBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }

        public Builder setLargeIcon(Bitmap icon) { mBuilder.setLargeIcon(icon); return this; }

        public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }

        public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }

        public Builder setWhen(long when) { mBuilder.setWhen(when); return this; }

        public Builder setPriority(int priority) { mBuilder.setPriority(priority); return this; }

        public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }

        /**
         * A null style throws NullPointerException here when mStyle is read, unlike androidx,
         * where setStyle(null) clears the style.
         */
        public Builder setStyle(Style style) { mBuilder.setStyle(style.mStyle); return this; }

        public Notification build() { return mBuilder.build(); }
    }

    public abstract static class Style {
        final Notification.Style mStyle;

        Style(Notification.Style style) { mStyle = style; }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() { super(new Notification.BigTextStyle()); }

        public BigTextStyle bigText(CharSequence text) {
            ((Notification.BigTextStyle) mStyle).bigText(text);
            return this;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() { super(new Notification.BigPictureStyle()); }

        public BigPictureStyle bigPicture(Bitmap picture) {
            ((Notification.BigPictureStyle) mStyle).bigPicture(picture);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            ((Notification.BigPictureStyle) mStyle).setSummaryText(text);
            return this;
        }
    }
}
