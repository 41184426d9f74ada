// Bridge: the support library's TaskStackBuilder (a final class) under the short names the app's
// code uses.
package android.support.v4.b;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

public class bg {
    private final TaskStackBuilder builder;

    private bg(TaskStackBuilder builder) {
        this.builder = builder;
    }

    /** create */
    public static bg a(Context context) { return new bg(TaskStackBuilder.create(context)); }

    /** addParentStack */
    public bg a(Class<?> activity) { builder.addParentStack(activity); return this; }

    /** addNextIntent */
    public bg a(Intent intent) { builder.addNextIntent(intent); return this; }

    /** getPendingIntent */
    public PendingIntent a(int requestCode, int flags) { return builder.getPendingIntent(requestCode, flags); }
}
