// Bridge: Volley's Response and its two listener types under the short names the app's code uses.
package com.a.b;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class n<T> {
    final Response<T> response;

    private n(Response<T> response) {
        this.response = response;
    }

    /** success */
    public static <T> n<T> a(T result, Cache.Entry entry) {
        return new n<>(Response.success(result, entry));
    }

    /** error */
    public static <T> n<T> a(VolleyError error) {
        return new n<>(Response.<T>error(error));
    }

    /** Response.Listener */
    public interface b_2<T> {
        void a(T response);
    }

    /** Response.ErrorListener: Volley's errors arrive as their short-named twins. */
    public interface a_2 extends Response.ErrorListener {
        void a(s error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(s.of(error));
        }
    }
}
