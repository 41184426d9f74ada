// Bridge: OkHttp 2's OkHttpClient (final-class API) under the short names the app's code uses:
// a(request) is newCall, and its a(callback) is enqueue.
package com.c.a;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

public class u {
    private final OkHttpClient client = new OkHttpClient();

    public Call a(final w request) {
        return new Call(request);
    }

    public class Call {
        private final w request;

        Call(w request) {
            this.request = request;
        }

        public void a(final f callback) {
            client.newCall(request.request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request r, IOException e) {
                    callback.a(request, e);
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response r) throws IOException {
                    callback.a(new y(r));
                }
            });
        }
    }
}
