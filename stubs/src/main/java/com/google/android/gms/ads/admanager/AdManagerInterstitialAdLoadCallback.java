// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdManagerInterstitialAdLoadCallback (loaded / failed to load).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd ad) {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
