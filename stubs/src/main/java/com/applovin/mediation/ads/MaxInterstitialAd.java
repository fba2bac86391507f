// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only the MaxInterstitialAd members the SDK calls.
// loadAd() answers on the main thread with onAdLoaded, or, when the ad unit id contains "nofill", onAdLoadFailed with
// MAX's no-fill code 204 and "No fill". showAd() posts onAdDisplayed then onAdHidden;
// destroy() drops the listener and the loaded ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId) { this.adUnitId = adUnitId; }

    public void setListener(MaxAdListener listener) { this.listener = listener; }

    public boolean isReady() { return ad != null; }

    public void loadAd() {
        AppLovinSdkUtils.runOnUiThread(() -> {
            if (adUnitId != null && adUnitId.contains("nofill")) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            ad = new MaxAd(adUnitId, null);
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public void showAd(Activity activity) {
        MaxAd shown = ad;
        ad = null; // one show per load
        if (shown == null) return;
        AppLovinSdkUtils.runOnUiThread(() -> { if (listener != null) listener.onAdDisplayed(shown); });
        AppLovinSdkUtils.runOnUiThread(() -> { if (listener != null) listener.onAdHidden(shown); });
    }

    public void destroy() {
        listener = null;
        ad = null;
    }
}
