// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdLoader and its Builder (forNativeAd, forCustomFormatAd, forAdManagerAdView, withAdListener, withNativeAdOptions).
// loadAd answers on the main thread with one ad: onAdFailedToLoad(LoadAdError 3 "No fill") to the AdListener when the
// ad unit id contains "nofill". Otherwise the format is picked from what was requested: a banner view if requested and
// the ad unit id contains "banner" (or nothing else was requested); else a custom-format ad if the ad unit id contains
// one of the requested format ids or "custom" (or no native ad was requested); else a native ad.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.internal.StandIn;
import com.google.android.gms.ads.internal.StandInCustomFormatAd;
import com.google.android.gms.ads.internal.StandInNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Imitates the GMA AdLoader without a server request, unlike the real SDK, where the server
 * decides which requested format is served. Here the format comes from substrings of the ad unit
 * id and from the listeners registered on the builder. Banners go through an AdManagerAdView,
 * whose listener hands the view to the banner listener and forwards failures, impressions and
 * clicks to the builder's AdListener.
 */
public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final OnAdManagerAdViewLoadedListener bannerListener;
    private final AdSize[] bannerSizes;
    private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customListeners;
    private final Map<String, NativeCustomFormatAd.OnCustomClickListener> customClickListeners;
    private final AdListener adListener;

    private AdLoader(Builder b) {
        context = b.context;
        adUnitId = b.adUnitId == null ? "" : b.adUnitId;
        nativeListener = b.nativeListener;
        bannerListener = b.bannerListener;
        bannerSizes = b.bannerSizes;
        customListeners = new LinkedHashMap<>(b.customListeners);
        customClickListeners = new HashMap<>(b.customClickListeners);
        adListener = b.adListener;
    }

    public void loadAd(AdRequest request) {
        if (bannerListener != null
                && (adUnitId.contains("banner") || (nativeListener == null && customListeners.isEmpty()))) {
            loadBanner(request);
            return;
        }
        StandIn.post(() -> {
            if (StandIn.isNoFill(adUnitId)) {
                if (adListener != null) adListener.onAdFailedToLoad(StandIn.noFillError());
                return;
            }
            String formatId = pickCustomFormat();
            if (formatId != null) {
                customListeners.get(formatId).onCustomFormatAdLoaded(
                        new StandInCustomFormatAd(formatId, adListener, customClickListeners.get(formatId)));
            } else if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new StandInNativeAd(adUnitId, adListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(0, "No ad format was requested", StandIn.DOMAIN));
            }
        });
    }

    private String pickCustomFormat() {
        if (customListeners.isEmpty()) return null;
        for (String id : customListeners.keySet()) {
            if (adUnitId.contains(id)) return id;
        }
        if (nativeListener != null && !adUnitId.contains("custom")) return null;
        return customListeners.keySet().iterator().next();
    }

    private void loadBanner(AdRequest request) {
        final AdManagerAdView view = new AdManagerAdView(context);
        view.setAdUnitId(adUnitId);
        view.setAdSizes(bannerSizes.length > 0 ? bannerSizes : new AdSize[] {AdSize.BANNER});
        view.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { bannerListener.onAdManagerAdViewLoaded(view); }
            @Override public void onAdFailedToLoad(LoadAdError error) { if (adListener != null) adListener.onAdFailedToLoad(error); }
            @Override public void onAdImpression() { if (adListener != null) adListener.onAdImpression(); }
            @Override public void onAdClicked() { if (adListener != null) adListener.onAdClicked(); }
        });
        view.loadAd(request instanceof AdManagerAdRequest
                ? (AdManagerAdRequest) request : new AdManagerAdRequest.Builder().build());
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private OnAdManagerAdViewLoadedListener bannerListener;
        private AdSize[] bannerSizes = new AdSize[0];
        private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customListeners = new LinkedHashMap<>();
        private final Map<String, NativeCustomFormatAd.OnCustomClickListener> customClickListeners = new HashMap<>();
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customListeners.put(customFormatId, loadedListener);
            if (clickListener != null) customClickListeners.put(customFormatId, clickListener);
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            bannerListener = listener;
            bannerSizes = adSizes == null ? new AdSize[0] : adSizes.clone();
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // The options are stored but never read, so settings the real SDK applies to native
            // ads, such as AdChoices placement, have no effect in this stub.
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }
}
