// Stand-in for the Android support library's NotificationCompat, obfuscated name (not the real library).
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class C {

    /**
     * NotificationCompat.Builder, handing on to the framework's Notification.Builder.
     */
    public static class d {
        private final Notification.Builder mBuilder;

        public d(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        /**
         * setWhen
         */
        public d a(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        /**
         * setContentIntent
         */
        public d a(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        /**
         * setSmallIcon
         */
        public d a(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        /**
         * setOngoing
         */
        public d a(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        /**
         * setAutoCancel
         */
        public d b(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * setPriority
         */
        public d b(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        /**
         * build
         */
        public Notification a() {
            return mBuilder.build();
        }
    }
}
