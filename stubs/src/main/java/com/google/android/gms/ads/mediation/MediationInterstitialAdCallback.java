// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationInterstitialAdCallback (reportAdClicked, reportAdImpression, onAdFailedToShow).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
}
