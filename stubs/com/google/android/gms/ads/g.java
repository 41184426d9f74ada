// Stand-in for the Google Mobile Ads interstitial (short name of InterstitialAd). No ad network
// is reached: a load always ends in "no fill" (error 3) on the main thread, and no ad shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
    private a_2 listener;

    public g(Context context) {}

    /** setAdUnitId */
    public void a(String adUnitId) {}

    /** setAdListener */
    public void a(a_2 adListener) { listener = adListener; }

    /** loadAd */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.a(3); });
    }

    /** show: there is never a loaded ad to show. */
    public void a() {}
}
