// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only the MaxAdView members the SDK calls.
// loadAd() answers on the main thread: onAdLoaded, then onAdDisplayed (impression) once the view is in a window; an ad unit id containing "nofill"
// gets onAdLoadFailed with MAX's no-fill code 204 and "No fill". A click on the view fires onAdClicked.
package com.applovin.mediation.ads;

import android.view.Gravity;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;
import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends com.dorvador.stubs.StandInBannerView {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdkUtils.appContext());
        this.adUnitId = adUnitId;
        this.format = format;
        TextView label = new TextView(getContext());
        label.setText("AppLovin ad " + adUnitId + " (" + format + ")");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (ad != null && listener != null && !destroyed) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }

    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }

    /** The stand-in never refreshes on its own. */
    public void stopAutoRefresh() {}

    public void loadAd() {
        AppLovinSdkUtils.runOnUiThread(() -> {
            if (destroyed || listener == null) return;
            if (adUnitId != null && adUnitId.contains("nofill")) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill"));
                return;
            }
            ad = new MaxAd(adUnitId, null);
            listener.onAdLoaded(ad);
            impressWhenShown(() -> {
                if (!destroyed && listener != null) listener.onAdDisplayed(ad);
            });
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
