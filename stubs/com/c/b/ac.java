// Bridge: Picasso's Target under the short names the app's code uses.
package com.c.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ac {
    void a(Bitmap bitmap, t.d_2 from);
    void a(Drawable errorDrawable);
    void b(Drawable placeHolderDrawable);
}
