// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): RewardedInterstitialAdLoadCallback (loaded / failed to load).
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {}
    public void onAdFailedToLoad(LoadAdError error) {}
}
