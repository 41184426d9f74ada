// Stand-in for the Google Mobile Ads InterstitialAd. No ad network
// is reached: a load always ends in "no fill" (error 3) on the main thread, and no ad shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) { listener = adListener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdFailedToLoad(3); });
    }

    /** There is never a loaded ad to show. */
    public void show() {}
}
