// Stand-in for the Google Mobile Ads AdRequest under its plain name (c_2 is the short one).
package com.google.android.gms.ads;

public class AdRequest extends c_2 {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
