// Bridge: Volley's VolleyError, spelled plain in the short package; field a is the network
// response.
package com.a.b;

public class VolleyError extends com.android.volley.VolleyError {
    public final i a;

    public VolleyError(com.android.volley.VolleyError cause) {
        super(cause == null ? null : cause.networkResponse);
        if (cause != null) initCause(cause);
        a = cause == null || cause.networkResponse == null ? null : new i(cause.networkResponse);
    }
}
