// Stand-in for Facebook's LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    /**
     * Facebook's LoginResult hands out its token through getAccessToken(), not through a public
     * field.
     */
    public final AccessToken token;

    public LoginResult(AccessToken token) { this.token = token; }
}
