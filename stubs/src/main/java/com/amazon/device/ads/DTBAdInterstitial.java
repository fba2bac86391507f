// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only the constructor, fetchAd and show. fetchAd answers on the main thread with onAdLoaded, or onAdFailed for an empty bid or a slot containing "nofill"; show posts onAdOpen, onImpressionFired, onAdClosed in order (onAdFailed if nothing is loaded).
package com.amazon.device.ads;

import android.content.Context;

public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        final String slot = SDKUtilities.slotFromBidInfo(bidInfo);
        AdRegistration.runOnMain(() -> {
            loaded = slot != null && !slot.contains("nofill");
            if (loaded) listener.onAdLoaded(null);
            else listener.onAdFailed(null);
        });
    }

    public void show() {
        if (!loaded) {
            AdRegistration.runOnMain(() -> listener.onAdFailed(null));
            return;
        }
        loaded = false;
        AdRegistration.runOnMain(() -> listener.onAdOpen(null));
        AdRegistration.runOnMain(() -> listener.onImpressionFired(null));
        AdRegistration.runOnMain(() -> listener.onAdClosed(null));
    }
}
