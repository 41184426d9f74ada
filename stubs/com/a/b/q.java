// Bridge: Volley's ServerError under the short name the app's code uses.
package com.a.b;

public class q extends s {
    public q(com.android.volley.VolleyError cause) {
        super(cause);
    }
}
