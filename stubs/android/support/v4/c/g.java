// Bridge: the support library's IntentCompat under the short name the app's code uses.
package android.support.v4.c;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.IntentCompat;

public class g {
    public static Intent b(ComponentName main) { return IntentCompat.makeRestartActivityTask(main); }
}
