// Bridge: Volley's VolleyError under the short name; of() turns each Volley error into the
// twin of its own type.
package com.a.b;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

public class s extends VolleyError {
    public s(com.android.volley.VolleyError cause) {
        super(cause);
    }

    public static s of(com.android.volley.VolleyError e) {
        if (e instanceof s) return (s) e;
        if (e instanceof TimeoutError) return new r(e);
        if (e instanceof ServerError) return new q(e);
        if (e instanceof AuthFailureError) return new a_2(e);
        if (e instanceof NoConnectionError) return new j(e);
        if (e instanceof NetworkError) return new h(e);
        if (e instanceof ParseError) return new k(e);
        return new s(e);
    }
}
