// Bridge: OkHttp 2's Response under the short names the app's code uses: g() is body(), whose
// f() is string(). The body is read once and kept, as the code may ask twice.
package com.c.a;

import com.squareup.okhttp.Response;

import java.io.IOException;

public class y {
    private final Response response;
    private Body body;

    y(Response response) {
        this.response = response;
    }

    public Body g() {
        if (body == null) body = new Body();
        return body;
    }

    public class Body {
        private String text;

        public String f() throws IOException {
            if (text == null) text = response.body().string();
            return text;
        }
    }
}
