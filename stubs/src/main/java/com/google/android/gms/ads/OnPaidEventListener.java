// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): OnPaidEventListener (receives an AdValue in micros of USD).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
