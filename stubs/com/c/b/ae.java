// Bridge: Picasso's Transformation under the short names the app's code uses.
package com.c.b;

import android.graphics.Bitmap;

public interface ae {
    Bitmap a(Bitmap source);
    String a();
}
