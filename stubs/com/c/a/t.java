// Bridge: OkHttp 2's MultipartBuilder under the short names the app's code uses; e is FORM.
package com.c.a;

import com.squareup.okhttp.MultipartBuilder;

public class t {
    public static final s e = s.a("multipart/form-data");
    private final MultipartBuilder builder = new MultipartBuilder();

    /** type */
    public t a(s type) { builder.type(type.type); return this; }

    /** addFormDataPart(name, value) */
    public t a(String name, String value) { builder.addFormDataPart(name, value); return this; }

    /** addFormDataPart(name, filename, body) */
    public t a(String name, String filename, x body) { builder.addFormDataPart(name, filename, body.body); return this; }

    /** build */
    public x a() { return new x(builder.build()); }
}
