// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): rewarded ad with load (see BaseAd; placement id containing "nofill" gives
// onAdFailedToLoad 10001 "No fill"), canPlayAd and play, which posts onAdStart, onAdImpression, onAdRewarded, onAdEnd on the main thread.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public boolean canPlayAd() { return loaded; }

    public void play() { playFullscreen(); }
}
