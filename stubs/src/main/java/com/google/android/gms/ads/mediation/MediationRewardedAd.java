// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediationRewardedAd, named only as a type parameter by the SDK.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAd {
}
