// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): the custom-format ad an AdLoader fill delivers for the requested format id.
// getText(asset) answers "<asset> of <formatId>"; performClick notifies the OnCustomClickListener the code gave (if any)
// and the AdLoader's AdListener.onAdClicked; recordImpression reports onAdImpression once. Nothing after destroy().
package com.google.android.gms.ads.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StandInCustomFormatAd implements NativeCustomFormatAd {
    private final String formatId;
    private final AdListener adListener;
    private final OnCustomClickListener clickListener;
    private final DisplayOpenMeasurement openMeasurement = new DisplayOpenMeasurement() {};
    private boolean impressed;
    private boolean destroyed;

    public StandInCustomFormatAd(String formatId, AdListener adListener, OnCustomClickListener clickListener) {
        this.formatId = formatId;
        this.adListener = adListener;
        this.clickListener = clickListener;
    }

    @Override public CharSequence getText(String assetName) { return assetName + " of " + formatId; }
    @Override public NativeAd.Image getImage(String assetName) { return StandIn.image("custom/" + formatId + "/" + assetName); }
    @Override public List<String> getAvailableAssetNames() {
        return new ArrayList<>(Arrays.asList("Headline", "Body", "CallToAction", "Image"));
    }
    @Override public String getCustomFormatId() { return formatId; }
    @Override public MediaContent getMediaContent() { return () -> 16f / 9f; }
    @Override public DisplayOpenMeasurement getDisplayOpenMeasurement() { return openMeasurement; }

    @Override public void performClick(String assetName) {
        if (destroyed) return;
        if (clickListener != null) clickListener.onCustomClick(this, assetName);
        if (adListener != null) adListener.onAdClicked();
    }

    @Override public void recordImpression() {
        if (destroyed || impressed) return;
        impressed = true;
        if (adListener != null) adListener.onAdImpression();
    }

    @Override public void destroy() { destroyed = true; }
}
