// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdListener with the callbacks the SDK overrides (loaded, failed to load, impression, click).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdImpression() {}
    public void onAdClicked() {}
}
