// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only the MaxNativeAdLoader members the SDK calls.
// loadAd() answers on the main thread with onNativeAdLoaded (a native ad and view built from the ad unit id), or, when
// the ad unit id contains "nofill", onNativeAdLoadFailed with MAX's no-fill code 204 and "No fill".
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId) { this.adUnitId = adUnitId; }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }

    public void loadAd() {
        AppLovinSdkUtils.runOnUiThread(() -> {
            if (destroyed || listener == null) return;
            if (adUnitId != null && adUnitId.contains("nofill")) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            Context context = AppLovinSdkUtils.appContext();
            MaxAd[] holder = new MaxAd[1];
            Runnable click = () -> { if (!destroyed && listener != null) listener.onNativeAdClicked(holder[0]); };
            MaxNativeAd nativeAd = new MaxNativeAd(adUnitId, new TextView(context), click);
            holder[0] = new MaxAd(adUnitId, nativeAd);
            MaxNativeAdView view = new MaxNativeAdView(context, nativeAd.getTitle());
            view.setOnClickListener(v -> click.run());
            listener.onNativeAdLoaded(view, holder[0]);
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
