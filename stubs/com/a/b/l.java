// Bridge: Volley's Request under the short names the app's code uses: a(i) parses the network
// response, b(T) delivers it, l() gives the POST form fields.
package com.a.b;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.Map;

public abstract class l<T> extends Request<T> {
    public l(int method, String url, n.a_2 errorListener) {
        super(method, url, errorListener);
    }

    protected abstract n<T> a(i response);

    protected abstract void b(T response);

    protected Map<String, String> l() {
        return null;
    }

    /** getUrl */
    public String c() {
        return getUrl();
    }

    /** setRetryPolicy */
    public void a(com.android.volley.RetryPolicy policy) {
        setRetryPolicy(policy);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return a(new i(response)).response;
    }

    @Override
    protected void deliverResponse(T response) {
        b(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return l();
    }
}
