// Stand-in for Facebook's LoginManager (short names): b() logs out.
package com.facebook.login;

public class m {
    private static final m INSTANCE = new m();

    public static m a() { return INSTANCE; }

    public void b() { com.facebook.a_2.set(null); }
}
