// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdMobAdapter, named only as the key of a request's network extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
