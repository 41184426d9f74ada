// Bridge: Volley's RetryPolicy under the short names the app's code uses: a() timeout,
// b() retry count, a(error) retry.
package com.a.b;

import com.android.volley.RetryPolicy;

public abstract class p implements RetryPolicy {
    public abstract int a();

    public abstract int b();

    public abstract void a(s error) throws s;

    @Override public int getCurrentTimeout() { return a(); }
    @Override public int getCurrentRetryCount() { return b(); }
    @Override public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError { a(s.of(error)); }
}
