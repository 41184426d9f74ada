// Bridge: the support library's ViewCompat under the short name the app's code uses.
package android.support.v4.view;

import android.view.View;

public class ai {
    public static boolean b(View view, int direction) { return ViewCompat.canScrollVertically(view, direction); }
}
