// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): FullScreenContentCallback. Ads fire showed, impression, (paid, reward,) dismissed on show; clicks are not fired by show.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}
    public void onAdImpression() {}
    public void onAdClicked() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
