// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdManagerInterstitialAd.load and show(activity); the rest comes from internal.FullScreenAd.
// load answers on the main thread: an ad for the ad unit, or, when the ad unit id contains "nofill", LoadAdError 3 "No fill".
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.internal.StandIn;

public class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        StandIn.post(() -> {
            if (StandIn.isNoFill(adUnitId)) callback.onAdFailedToLoad(StandIn.noFillError());
            else callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId));
        });
    }
}
