// Bridge: the design library's ScrimInsetsFrameLayout (the drawer container's base) under the
// short name the app's code uses.
package android.support.design.widget;

import android.content.Context;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.util.AttributeSet;

public class n extends ScrimInsetsFrameLayout {
    public n(Context context) { super(context); }
    public n(Context context, AttributeSet attrs) { super(context, attrs); }
    public n(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
