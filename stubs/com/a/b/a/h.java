// Bridge: Volley's ImageLoader under the short names the app's code uses: static a(view,
// default, error) is getImageListener, a(url, listener) is get.
package com.a.b.a;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class h extends ImageLoader {
    public h(RequestQueue queue, ImageCache cache) {
        super(queue, cache);
    }

    public static ImageListener a(ImageView view, int defaultImageResId, int errorImageResId) {
        return getImageListener(view, defaultImageResId, errorImageResId);
    }

    public ImageContainer a(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener);
    }
}
