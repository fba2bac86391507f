// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): AdManagerAdView (ad unit, sizes, listeners, loadAd, destroy), a FrameLayout with a TextView.
// loadAd answers on the main thread: onAdFailedToLoad(LoadAdError 3 "No fill") when the ad unit id contains "nofill";
// otherwise the view shows "google ad <adUnitId> <size>" and reports onAdLoaded; onAdImpression, then the paid event,
// follow once the view is in a window (StandInBannerView). A click on the loaded view (performClick) reports onAdClicked. Nothing is reported after destroy().
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.internal.StandIn;

public class AdManagerAdView extends com.dorvador.stubs.StandInBannerView {
    private final TextView label;
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean loaded;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
        label = new TextView(context);
        addView(label);
        setOnClickListener(v -> {
            AdListener l = adListener;
            if (loaded && !destroyed && l != null) l.onAdClicked();
        });
    }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSizes(AdSize... sizes) { adSizes = sizes == null ? new AdSize[0] : sizes.clone(); }
    public AdSize[] getAdSizes() { return adSizes.clone(); }
    public AdSize getAdSize() { return adSizes.length > 0 ? adSizes[0] : null; }

    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener listener) { adListener = listener; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    public void loadAd(AdManagerAdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on AdManagerAdView before loadAd is called.");
        }
        final String unit = adUnitId;
        StandIn.post(() -> {
            if (destroyed) return;
            AdListener l = adListener;
            if (StandIn.isNoFill(unit)) {
                if (l != null) l.onAdFailedToLoad(StandIn.noFillError());
                return;
            }
            loaded = true;
            label.setText("google ad " + unit + " " + (getAdSize() != null ? getAdSize() : AdSize.BANNER));
            if (l != null) l.onAdLoaded();
            impressWhenShown(() -> {
                AdListener li = adListener;
                if (!destroyed && li != null) li.onAdImpression();
                OnPaidEventListener p = onPaidEventListener;
                if (!destroyed && p != null) p.onPaidEvent(StandIn.paidValue());
            });
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
