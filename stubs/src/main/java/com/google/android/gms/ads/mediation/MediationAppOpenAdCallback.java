// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationAppOpenAdCallback (reportAdClicked, reportAdImpression).
package com.google.android.gms.ads.mediation;

public interface MediationAppOpenAdCallback extends MediationAdCallback {
}
