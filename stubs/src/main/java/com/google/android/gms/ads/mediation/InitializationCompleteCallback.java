// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): InitializationCompleteCallback handed to Adapter.initialize.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
