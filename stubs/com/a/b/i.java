// Bridge: Volley's NetworkResponse under the short name; a = status code, b = body,
// c = headers.
package com.a.b;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class i extends NetworkResponse {
    public final int a;
    public final byte[] b;
    public final Map<String, String> c;

    public i(NetworkResponse r) {
        super(r.statusCode, r.data, r.notModified, r.networkTimeMs, r.allHeaders);
        a = statusCode;
        b = data;
        c = headers;
    }
}
