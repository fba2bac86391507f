// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): the ad object passed to listeners, with load() / load(adMarkup) and adListener.
// A load answers on the main thread: onAdLoaded (with or without bid markup), or onAdFailedToLoad(10001, "No fill") when the placement id contains "nofill".
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class BaseAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final Context context;
    final String placementId;
    private BaseAdListener adListener;
    boolean loaded;
    String adMarkup;

    BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.context = context;
        this.placementId = placementId;
    }

    public BaseAdListener getAdListener() { return adListener; }

    public void setAdListener(BaseAdListener adListener) { this.adListener = adListener; }

    public void load() { load(null); }

    public void load(String adMarkup) {
        MAIN.post(() -> {
            if (placementId == null || placementId.contains("nofill")) {
                BaseAdListener l = adListener;
                if (l != null) l.onAdFailedToLoad(this, new VungleError(VungleError.NO_SERVE, "No fill"));
                return;
            }
            this.adMarkup = adMarkup;
            loaded = true;
            onFilled();
            BaseAdListener l = adListener;
            if (l != null) l.onAdLoaded(this);
        });
    }

    /** Runs on the main thread right before onAdLoaded. */
    void onFilled() {
    }

    /** Posts one callback to the main thread, reading the listener when it runs. */
    void post(Consumer<BaseAdListener> event) {
        MAIN.post(() -> {
            BaseAdListener l = adListener;
            if (l != null) event.accept(l);
        });
    }

    /** Full-screen show: start, impression, reward (rewarded only), end; or onAdFailedToPlay when not loaded. */
    void playFullscreen() {
        if (!loaded) {
            post(l -> l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad not loaded")));
            return;
        }
        loaded = false;
        post(l -> l.onAdStart(this));
        post(l -> l.onAdImpression(this));
        post(l -> {
            if (l instanceof RewardedAdListener) ((RewardedAdListener) l).onAdRewarded(this);
        });
        post(l -> l.onAdEnd(this));
    }

    void click() {
        post(l -> l.onAdClicked(this));
        post(l -> l.onAdLeftApplication(this));
    }
}
