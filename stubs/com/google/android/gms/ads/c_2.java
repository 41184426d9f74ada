// Stand-in for the Google Mobile Ads AdRequest and its Builder (short names).
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        /** addTestDevice */
        public a_2 b(String deviceId) { return this; }

        /** build */
        public c_2 a() { return new c_2(); }
    }
}
