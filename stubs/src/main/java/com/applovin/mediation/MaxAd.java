// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only adUnitId, nativeAd, revenue and revenuePrecision, which the SDK reads.
// Revenue is in USD: system property "standin.revenue" if set, else 0.0025.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    private final String adUnitId;
    private final MaxNativeAd nativeAd;
    private final double revenue;

    public MaxAd(String adUnitId, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.nativeAd = nativeAd;
        String r = System.getProperty("standin.revenue");
        this.revenue = r != null ? Double.parseDouble(r) : 0.0025;
    }

    public String getAdUnitId() { return adUnitId; }

    public MaxNativeAd getNativeAd() { return nativeAd; }

    public double getRevenue() { return revenue; }

    public String getRevenuePrecision() { return "exact"; }
}
