// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationAdCallback, the click/impression reports shared by the format callbacks.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdClicked();

    void reportAdImpression();
}
