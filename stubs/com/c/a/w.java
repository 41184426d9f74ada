// Bridge: OkHttp 2's Request and its Builder under the short names the app's code uses.
package com.c.a;

import com.squareup.okhttp.Request;

public class w {
    final Request request;

    w(Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return request.toString();
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a_2 a(String url) { builder.url(url); return this; }

        /** addHeader */
        public a_2 b(String name, String value) { builder.addHeader(name, value); return this; }

        /** post */
        public a_2 a(x body) { builder.post(body.body); return this; }

        /** build */
        public w a() { return new w(builder.build()); }
    }
}
