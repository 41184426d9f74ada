// Bridge: the support library's AppCompatImageView under the short name the app's code uses.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class n extends AppCompatImageView {
    public n(Context context) { super(context); }
    public n(Context context, AttributeSet attrs) { super(context, attrs); }
    public n(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
