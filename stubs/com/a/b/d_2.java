// Bridge: Volley's DefaultRetryPolicy under the short name the app's code uses.
package com.a.b;

import com.android.volley.DefaultRetryPolicy;

public class d_2 extends DefaultRetryPolicy {
    public d_2(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
