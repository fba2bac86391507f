// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only the MaxNativeAd members the SDK calls.
// Clicks on the views given to prepareForInteraction (or on the media view) fire onNativeAdClicked.
package com.applovin.mediation.nativeAds;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.List;

/**
 * Holds fixed content made from the ad unit id, with a star rating of 4.5, unlike MAX, whose
 * native ad carries what the ad network served; clicks on the media view or on the views given to
 * prepareForInteraction run the loader's click callback.
 */
public class MaxNativeAd {
    public static class MaxNativeAdImage {
        private final Uri uri;

        MaxNativeAdImage(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }

    private final String title, body, callToAction;
    private final MaxNativeAdImage icon, mainImage;
    private final View mediaView;
    private final Double starRating;
    private final Runnable onClick;
    private MaxNativeAdView nativeAdView;

    MaxNativeAd(String adUnitId, TextView mediaView, Runnable onClick) {
        this.title = "AppLovin ad " + adUnitId;
        this.body = "Stand-in native ad for " + adUnitId;
        this.callToAction = "Learn more";
        this.icon = new MaxNativeAdImage(Uri.parse("https://standin.applovin.invalid/" + Uri.encode(adUnitId) + "/icon.png"));
        this.mainImage = new MaxNativeAdImage(Uri.parse("https://standin.applovin.invalid/" + Uri.encode(adUnitId) + "/main.png"));
        this.starRating = 4.5;
        this.onClick = onClick;
        mediaView.setText(title);
        mediaView.setOnClickListener(v -> onClick.run());
        this.mediaView = mediaView;
    }

    public String getTitle() { return title; }

    public String getBody() { return body; }

    public String getCallToAction() { return callToAction; }

    public MaxNativeAdImage getIcon() { return icon; }

    public MaxNativeAdImage getMainImage() { return mainImage; }

    public View getMediaView() { return mediaView; }

    public Double getStarRating() { return starRating; }

    public MaxNativeAdView getNativeAdView() { return nativeAdView; }

    public void setNativeAdView(MaxNativeAdView view) { nativeAdView = view; }

    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        if (clickableViews == null || clickableViews.isEmpty()) {
            container.setOnClickListener(v -> onClick.run());
        } else {
            for (View v : clickableViews) v.setOnClickListener(x -> onClick.run());
        }
        return true;
    }
}
