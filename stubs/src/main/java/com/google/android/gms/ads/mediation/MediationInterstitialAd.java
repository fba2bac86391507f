// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationInterstitialAd, implemented by the SDK's custom-event interstitial.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
