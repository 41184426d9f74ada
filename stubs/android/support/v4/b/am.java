// Bridge: the support library's NotificationCompat under the short names the app's code uses:
// d_2 is its Builder, c_2 its BigTextStyle.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class am {
    public static class d_2 extends NotificationCompat.Builder {
        public d_2(Context context) { super(context); }

        /** setSmallIcon */
        public d_2 a(int icon) { setSmallIcon(icon); return this; }

        /** setContentTitle */
        public d_2 a(CharSequence title) { setContentTitle(title); return this; }

        /** setContentText */
        public d_2 b(CharSequence text) { setContentText(text); return this; }

        /** setStyle */
        public d_2 a(NotificationCompat.Style style) { setStyle(style); return this; }

        /** setContentIntent */
        public d_2 a(PendingIntent intent) { setContentIntent(intent); return this; }

        /** setDefaults */
        public d_2 c(int defaults) { setDefaults(defaults); return this; }

        /** setAutoCancel */
        public d_2 b(boolean autoCancel) { setAutoCancel(autoCancel); return this; }

        /** build */
        public Notification a() { return build(); }
    }

    public static class c_2 extends NotificationCompat.BigTextStyle {
        /** bigText */
        public c_2 a(CharSequence text) { bigText(text); return this; }
    }
}
