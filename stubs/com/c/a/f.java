// Bridge: OkHttp 2's Callback under the short names the app's code uses.
package com.c.a;

import java.io.IOException;

public interface f {
    void a(w request, IOException e);

    void a(y response) throws IOException;
}
