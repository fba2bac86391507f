// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * loadAd answers on the main thread: onAdLoadFailed(509, "No fill") when the ad unit id contains "nofill", else
 * onAdLoaded. showAd posts onAdDisplayed (impression; its info carries the revenue) then onAdClosed, or
 * onAdDisplayFailed(509, "No ads to show") when nothing is ready.
 */
public class LevelPlayInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private LevelPlayInterstitialAdListener listener;
    private boolean ready;

    public LevelPlayInterstitialAd(String adUnitId) { this.adUnitId = adUnitId; }

    public void setListener(LevelPlayInterstitialAdListener listener) { this.listener = listener; }

    public boolean isAdReady() { return ready; }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.contains("nofill")) {
                listener.onAdLoadFailed(new LevelPlayAdError(509, "No fill"));
                return;
            }
            ready = true;
            listener.onAdLoaded(new LevelPlayAdInfo(adUnitId));
        });
    }

    public void showAd(Activity activity) {
        LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId);
        if (!ready) {
            main.post(() -> { if (listener != null) listener.onAdDisplayFailed(new LevelPlayAdError(509, "No ads to show"), info); });
            return;
        }
        ready = false;
        main.post(() -> { if (listener != null) listener.onAdDisplayed(info); });
        main.post(() -> { if (listener != null) listener.onAdClosed(info); });
    }
}
