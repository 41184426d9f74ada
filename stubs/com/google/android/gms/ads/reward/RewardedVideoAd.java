// Stand-in for a Google Mobile Ads rewarded video: no ad network is reached, so every load fails
// with "no fill" (3) and no video shows. A reward comes only from a test's own call to the
// listener.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (listener != null) listener.onRewardedVideoAdFailedToLoad(3);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
