// Bridge: the support library's ActivityCompat under the short name the app's code uses.
package android.support.v4.b;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class a_2 {
    public static boolean a(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** finishAffinity */
    public static void a(Activity activity) {
        ActivityCompat.finishAffinity(activity);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
