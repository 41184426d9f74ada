// Bridge: Volley's NetworkError under the short name the app's code uses.
package com.a.b;

public class h extends s {
    public h(com.android.volley.VolleyError cause) {
        super(cause);
    }
}
