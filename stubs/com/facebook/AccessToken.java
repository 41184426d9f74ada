// Stand-in for Facebook's AccessToken: the signed-in Facebook user, if any. No Facebook service
// is reached; only a login result handed to the CallbackManager sets it.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    final String userId, name, email;

    AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken token) { current = token; }
}
