// Bridge: Volley's HttpHeaderParser under the short name the app's code uses.
package com.a.b.a;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class e {
    public static String a(Map<String, String> headers) {
        return HttpHeaderParser.parseCharset(headers);
    }

    public static Cache.Entry a(NetworkResponse response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }
}
