package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the support library's notification helper: its builder hands on to the
 * framework's Notification.Builder.
 */
public class ak {

    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Auto-cancel on tap. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Sound. */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Content intent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
