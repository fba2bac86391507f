// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): InterstitialAd.load and show(activity); the rest comes from internal.FullScreenAd.
// load answers on the main thread: an ad for the ad unit, or, when the ad unit id contains "nofill", LoadAdError 3 "No fill".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.internal.StandIn;

public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandIn.post(() -> {
            if (StandIn.isNoFill(adUnitId)) callback.onAdFailedToLoad(StandIn.noFillError());
            else callback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
