// Stand-in for Facebook's LoginResult (short name).
package com.facebook.login;

public class o {
    public final com.facebook.a_2 token;

    public o(com.facebook.a_2 token) { this.token = token; }
}
