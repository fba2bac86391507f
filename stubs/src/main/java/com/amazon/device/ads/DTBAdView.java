// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only the constructor, fetchAd and destroy. fetchAd answers on the main thread: onAdLoaded then onImpressionFired, or onAdFailed for an empty bid or a slot containing "nofill"; a click on the view fires onAdClicked.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;
    private boolean destroyed;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> {
            if (!destroyed && listener != null) listener.onAdClicked(this);
        });
    }

    public void fetchAd(String bidInfo) {
        final String slot = SDKUtilities.slotFromBidInfo(bidInfo);
        AdRegistration.runOnMain(() -> {
            if (destroyed || listener == null) return;
            if (slot == null || slot.contains("nofill")) {
                listener.onAdFailed(this);
                return;
            }
            TextView text = new TextView(getContext());
            text.setText("Amazon ad " + slot);
            removeAllViews();
            addView(text);
            listener.onAdLoaded(this);
            listener.onImpressionFired(this);
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
