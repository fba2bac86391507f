// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
// loadAd() answers on the main thread: assets built from the placement id (onMediaDownloaded, then
// onAdLoaded), or, when the placement id contains "nofill", onError with AdError 1001 "No fill".
// registerViewForInteraction() fires the impression; clicks on the registered views fire onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * Imitates a native ad without any server request. Once loadAd's posted callbacks run, the getters
 * build the headline, body, call to action and images from the placement id alone; before that, or
 * after destroy, they return null.
 */
public class NativeAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressionLogged;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config == null ? null : config.listener;
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (placementId != null && placementId.contains("nofill")) {
                listener.onError(this, new AdError(1001, "No fill"));
                return;
            }
            loaded = true;
            listener.onMediaDownloaded(this);
            listener.onAdLoaded(this);
        });
    }

    public String getAdHeadline() {
        return loaded ? "Meta Audience Network ad " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "Native ad for placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn More" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image("https://standin.invalid/meta/" + placementId + "/icon.png", 128, 128) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image("https://standin.invalid/meta/" + placementId + "/cover.png", 1200, 628) : null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        unregisterView();
        if (clickableViews != null) {
            for (View v : clickableViews) if (v != null) registered.add(v);
        }
        if (registered.isEmpty()) registered.add(view);
        if (mediaView != null && !registered.contains(mediaView)) registered.add(mediaView);
        for (View v : registered) {
            v.setOnClickListener(clicked -> {
                if (!destroyed && listener != null) listener.onAdClicked(this);
            });
        }
        // The impression is posted as soon as views are registered on a loaded ad, whether or not
        // they are on screen, unlike the real SDK, which waits until the ad is actually visible.
        if (!impressionLogged && loaded) {
            impressionLogged = true;
            handler.post(() -> {
                if (!destroyed && listener != null) listener.onLoggingImpression(this);
            });
        }
    }

    public void unregisterView() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
