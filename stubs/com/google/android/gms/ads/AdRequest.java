// Stand-in for the Google Mobile Ads AdRequest and its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
