// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
// loadAd() answers on the main thread: onAdLoaded, or, when the placement id contains "nofill",
// onError with AdError 1001 "No fill". show() posts impression, completed (reward), closed in order.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Imitates a rewarded interstitial that never opens an ad screen, unlike the real SDK, which shows
 * a full-screen ad before its reward and close callbacks. Here the callbacks are only posted to
 * the main thread.
 */
public class RewardedInterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedInterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedInterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public RewardedInterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedInterstitialAdLoadConfigBuilder();
    }

    public RewardedInterstitialShowAdConfigBuilder buildShowAdConfig() {
        return new RewardedInterstitialShowAdConfigBuilder();
    }

    public void loadAd(RewardedInterstitialLoadAdConfig config) {
        listener = config == null ? null : config.listener;
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (placementId != null && placementId.contains("nofill")) {
                listener.onError(this, new AdError(1001, "No fill"));
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    /** Returns false when no ad is loaded (or it was already shown / destroyed). */
    public boolean show(RewardedInterstitialShowAdConfig config) {
        // The show config, including its app orientation, is ignored here, since nothing is
        // displayed.
        if (!loaded || destroyed) return false;
        loaded = false;
        final RewardedInterstitialAdListener l = listener;
        if (l != null) {
            handler.post(() -> l.onLoggingImpression(this));
            handler.post(l::onRewardedInterstitialCompleted);
            handler.post(l::onRewardedInterstitialClosed);
        }
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public class RewardedInterstitialAdLoadConfigBuilder {
        private RewardedInterstitialAdListener listener;

        public RewardedInterstitialAdLoadConfigBuilder withAdListener(RewardedInterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedInterstitialLoadAdConfig build() {
            return new RewardedInterstitialLoadAdConfig(listener);
        }
    }

    public static class RewardedInterstitialLoadAdConfig {
        final RewardedInterstitialAdListener listener;

        RewardedInterstitialLoadAdConfig(RewardedInterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public class RewardedInterstitialShowAdConfigBuilder {
        private int appOrientation = -1;

        public RewardedInterstitialShowAdConfigBuilder withAppOrientation(int appOrientation) {
            this.appOrientation = appOrientation;
            return this;
        }

        public RewardedInterstitialShowAdConfig build() {
            return new RewardedInterstitialShowAdConfig(appOrientation);
        }
    }

    public static class RewardedInterstitialShowAdConfig {
        private final int appOrientation;

        RewardedInterstitialShowAdConfig(int appOrientation) {
            this.appOrientation = appOrientation;
        }

        public int getAppOrientation() {
            return appOrientation;
        }
    }
}
