// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): OnAdManagerAdViewLoadedListener (AdLoader.Builder.forAdManagerAdView).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public interface OnAdManagerAdViewLoadedListener {
    void onAdManagerAdViewLoaded(AdManagerAdView adView);
}
