// Bridge: Gson's TypeToken under the short name the app's code uses: an anonymous subclass
// captures its type argument, which b() returns.
package com.google.gson.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {
    private final Type type;

    protected a_2() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type b() {
        return type;
    }
}
