// Bridge: OkHttp 2's RequestBody under the short names the app's code uses.
package com.c.a;

import com.squareup.okhttp.RequestBody;

import java.io.File;

public class x {
    final RequestBody body;

    x(RequestBody body) {
        this.body = body;
    }

    /** create(MediaType, File) */
    public static x a(s type, File file) {
        return new x(RequestBody.create(type.type, file));
    }
}
