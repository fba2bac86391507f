// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): the native ad an AdLoader fill delivers, with assets built from the ad unit id.
// NativeAdView.setNativeAd registers it: onAdImpression then the paid event are posted once; clicks on the
// registered views report onAdClicked to the AdLoader's AdListener. Nothing is reported after destroy().
package com.google.android.gms.ads.internal;

import android.view.View;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import java.util.Collections;
import java.util.List;

public final class StandInNativeAd extends NativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private final Image icon;
    private final List<Image> images;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed;
    private boolean destroyed;

    public StandInNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        this.icon = StandIn.image("native/icon/" + adUnitId);
        this.images = Collections.singletonList(StandIn.image("native/image/" + adUnitId));
    }

    @Override public String getHeadline() { return "google ad " + adUnitId; }
    @Override public String getBody() { return "Stand-in native ad for ad unit " + adUnitId; }
    @Override public String getCallToAction() { return "Open"; }
    @Override public String getAdvertiser() { return "google stand-in advertiser"; }
    @Override public Image getIcon() { return icon; }
    @Override public List<Image> getImages() { return images; }
    @Override public Double getStarRating() { return 4.5; }
    @Override public MediaContent getMediaContent() { return () -> 16f / 9f; }
    @Override public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    @Override public void destroy() { destroyed = true; }

    /** Called by NativeAdView.setNativeAd. */
    public void register(NativeAdView view) {
        View.OnClickListener click = v -> {
            if (!destroyed && adListener != null) adListener.onAdClicked();
        };
        view.setOnClickListener(click);
        View[] assets = {view.getHeadlineView(), view.getBodyView(), view.getCallToActionView(),
                view.getIconView(), view.getStarRatingView(), view.getMediaView()};
        for (View asset : assets) {
            if (asset != null) asset.setOnClickListener(click);
        }
        if (impressed) return;
        impressed = true;
        StandIn.post(() -> {
            if (!destroyed && adListener != null) adListener.onAdImpression();
        });
        StandIn.post(() -> {
            OnPaidEventListener l = onPaidEventListener;
            if (!destroyed && l != null) l.onPaidEvent(StandIn.paidValue());
        });
    }
}
