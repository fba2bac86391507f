// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only the MaxRewardedAd members the SDK calls.
// loadAd() answers on the main thread with onAdLoaded, or, when the ad unit id contains "nofill", onAdLoadFailed with
// MAX's no-fill code 204 and "No fill". showAd() posts onAdDisplayed, onUserRewarded (amount 1), then onAdHidden.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdkUtils;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) { this.adUnitId = adUnitId; }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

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

    public void showAd() {
        MaxAd shown = ad;
        ad = null; // one show per load
        if (shown == null) return;
        AppLovinSdkUtils.runOnUiThread(() -> { if (listener != null) listener.onAdDisplayed(shown); });
        AppLovinSdkUtils.runOnUiThread(() -> { if (listener != null) listener.onUserRewarded(shown, new MaxReward("coins", 1)); });
        AppLovinSdkUtils.runOnUiThread(() -> { if (listener != null) listener.onAdHidden(shown); });
    }
}
