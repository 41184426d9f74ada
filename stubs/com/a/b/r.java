// Bridge: Volley's TimeoutError under the short name the app's code uses.
package com.a.b;

public class r extends s {
    public r(com.android.volley.VolleyError cause) {
        super(cause);
    }
}
