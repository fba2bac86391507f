// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

/**
 * loadAd answers on the main thread: onAdLoadFailed(509, "No fill") when the ad unit id contains "nofill", else
 * onAdLoaded, then, once the view is in a window, onAdDisplayed (the impression; its info carries the revenue). A click on this view reports onAdClicked.
 * The stand-in never refreshes; pauseAutoRefresh / resumeAutoRefresh only mark the shown text "refresh paused" / "refresh on".
 */
public class LevelPlayBannerAdView extends com.dorvador.stubs.StandInBannerView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final TextView text;
    private LevelPlayBannerAdViewListener listener;
    private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
    private LevelPlayAdInfo adInfo;

    public LevelPlayBannerAdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        text = new TextView(context);
        addView(text);
        setOnClickListener(v -> { if (listener != null && adInfo != null) listener.onAdClicked(adInfo); });
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) { this.listener = listener; }

    public void setAdSize(LevelPlayAdSize adSize) { this.adSize = adSize; }

    private String refresh = "";

    public void pauseAutoRefresh() { refresh = " refresh paused"; }

    public void resumeAutoRefresh() { refresh = " refresh on"; }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.contains("nofill")) {
                listener.onAdLoadFailed(new LevelPlayAdError(509, "No fill"));
                return;
            }
            text.setText("ironSource ad " + adUnitId + " " + adSize + refresh);
            adInfo = new LevelPlayAdInfo(adUnitId);
            LevelPlayAdInfo info = adInfo;
            listener.onAdLoaded(info);
            impressWhenShown(() -> { if (listener != null) listener.onAdDisplayed(info); });
        });
    }

    public void destroy() {
        listener = null;
        adInfo = null;
        removeAllViews();
    }
}
