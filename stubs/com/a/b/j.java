// Bridge: Volley's NoConnectionError under the short name the app's code uses.
package com.a.b;

public class j extends h {
    public j(com.android.volley.VolleyError cause) {
        super(cause);
    }
}
