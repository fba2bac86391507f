// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): NativeCustomFormatAd (assets by name, click, impression), DisplayOpenMeasurement and the AdLoader listeners.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;
import java.util.List;

public interface NativeCustomFormatAd {
    CharSequence getText(String assetName);
    NativeAd.Image getImage(String assetName);
    List<String> getAvailableAssetNames();
    String getCustomFormatId();
    MediaContent getMediaContent();
    DisplayOpenMeasurement getDisplayOpenMeasurement();
    void performClick(String assetName);
    void recordImpression();
    void destroy();

    interface DisplayOpenMeasurement {
    }

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
