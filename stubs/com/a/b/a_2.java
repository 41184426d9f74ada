// Bridge: Volley's AuthFailureError under the short name the app's code uses.
package com.a.b;

public class a_2 extends s {
    public a_2(com.android.volley.VolleyError cause) {
        super(cause);
    }
}
