// Bridge: Volley's ParseError under the short name the app's code uses.
package com.a.b;

public class k extends s {
    public k(com.android.volley.VolleyError cause) {
        super(cause);
    }

    public k(Throwable cause) {
        super(new com.android.volley.ParseError(cause));
    }
}
