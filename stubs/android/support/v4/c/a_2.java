// Bridge: the support library's ContextCompat under the short name the app's code uses.
package android.support.v4.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class a_2 {
    public static Drawable a(Context context, int id) { return ContextCompat.getDrawable(context, id); }
    public static int a(Context context, String permission) { return ContextCompat.checkSelfPermission(context, permission); }
}
