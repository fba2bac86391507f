// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.ironsource.mediationsdk.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * loadAd answers on the main thread: onAdLoadFailed(509, "No fill") when the placement name contains "nofill",
 * else onAdLoaded with texts built from the placement name, followed by onAdImpression (its AdInfo carries the revenue).
 * Clicks on a NativeAdLayout this ad is registered with report onAdClicked.
 */
public class LevelPlayNativeAd {
    public static class Builder {
        private String placementName;

        public Builder withPlacementName(String placementName) {
            this.placementName = placementName;
            return this;
        }

        public LevelPlayNativeAd build() { return new LevelPlayNativeAd(placementName); }
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;

        Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() { return drawable; }
        public Uri getUri() { return uri; }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementName;
    private LevelPlayNativeAdListener listener;
    private AdInfo adInfo;
    private String title, body, callToAction, advertiser;
    private Image icon;

    private LevelPlayNativeAd(String placementName) {
        this.placementName = placementName != null ? placementName : "DefaultNative";
    }

    public void setListener(LevelPlayNativeAdListener listener) { this.listener = listener; }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (placementName.contains("nofill")) {
                listener.onAdLoadFailed(this, new IronSourceError(509, "No fill"));
                return;
            }
            title = "ironSource ad " + placementName;
            body = "Native ad for placement " + placementName;
            callToAction = "Install";
            advertiser = "ironSource";
            icon = new Image(new ColorDrawable(Color.GRAY), null);
            adInfo = new AdInfo(placementName);
            AdInfo info = adInfo;
            listener.onAdLoaded(this, info);
            main.post(() -> { if (listener != null) listener.onAdImpression(this, info); });
        });
    }

    void click() {
        if (listener != null && adInfo != null) listener.onAdClicked(this, adInfo);
    }

    public void destroyAd() {
        listener = null;
        adInfo = null;
    }

    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public String getAdvertiser() { return advertiser; }
    public Image getIcon() { return icon; }
}
