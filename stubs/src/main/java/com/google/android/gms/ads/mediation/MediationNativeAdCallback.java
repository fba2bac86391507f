// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationNativeAdCallback (reportAdClicked, reportAdImpression).
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback extends MediationAdCallback {
}
