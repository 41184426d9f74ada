// Bridge: Volley's Request under the plain name in the short package, so both spellings the
// app's code uses meet on one type.
package com.a.b;

public abstract class Request<T> extends com.android.volley.Request<T> {
    public Request(int method, String url, com.android.volley.Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
