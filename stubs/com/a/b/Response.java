// Bridge: Volley's listener names, spelled plain in the short package, joined to n.b_2 and n.a_2.
package com.a.b;

public final class Response {
    private Response() {}

    public interface Listener<T> extends n.b_2<T> {
        void onResponse(T response);

        @Override
        default void a(T response) {
            onResponse(response);
        }
    }

    public interface ErrorListener extends n.a_2 {
        void onErrorResponse(VolleyError error);

        @Override
        default void a(s error) {
            onErrorResponse(error);
        }
    }
}
