// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): interstitial with load (see BaseAd; placement id containing "nofill" gives
// onAdFailedToLoad 10001 "No fill"), canPlayAd and play, which posts onAdStart, onAdImpression, onAdEnd on the main thread.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public boolean canPlayAd() { return loaded; }

    public void play() { playFullscreen(); }

    public void play(Context context) { playFullscreen(); }
}
