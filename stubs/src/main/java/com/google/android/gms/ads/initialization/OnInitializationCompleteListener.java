// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): OnInitializationCompleteListener (the MobileAds.initialize lambda).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
