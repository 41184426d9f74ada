// Stand-in for Facebook's AccessToken (short name): the signed-in Facebook user, if any. No
// Facebook service is reached; only a login result handed to f (CallbackManager) sets it.
package com.facebook;

public class a_2 {
    private static a_2 current;
    final String userId, name, email;

    a_2(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /** getCurrentAccessToken */
    public static a_2 a() { return current; }

    public static void set(a_2 token) { current = token; }
}
