// Bridge: OkHttp 2's MediaType under the short names the app's code uses.
package com.c.a;

import com.squareup.okhttp.MediaType;

public class s {
    final MediaType type;

    private s(MediaType type) {
        this.type = type;
    }

    /** parse */
    public static s a(String type) {
        return new s(MediaType.parse(type));
    }
}
