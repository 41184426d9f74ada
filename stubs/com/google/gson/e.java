// Bridge: Gson (a final class) under the short name the app's code uses; a(json, type) is
// fromJson.
package com.google.gson;

import java.lang.reflect.Type;

public class e {
    private final Gson gson = new Gson();

    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
