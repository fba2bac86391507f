// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): the members shared by its full-screen ads (ad unit id, full-screen and paid listeners, show).
// show(activity) posts, in order on the main thread: onAdShowedFullScreenContent, onAdImpression, the paid event,
// the reward (rewarded formats), onAdDismissedFullScreenContent. A second show reports failed-to-show code 1.
package com.google.android.gms.ads.internal;

import android.app.Activity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() { return adUnitId; }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /** Runs the show sequence; reward may be null. */
    protected void showAd(Activity activity, Runnable reward) {
        if (shown) {
            StandIn.post(() -> {
                FullScreenContentCallback c = fullScreenContentCallback;
                if (c != null) c.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", StandIn.DOMAIN));
            });
            return;
        }
        shown = true;
        StandIn.post(() -> {
            FullScreenContentCallback c = fullScreenContentCallback;
            if (c != null) c.onAdShowedFullScreenContent();
        });
        StandIn.post(() -> {
            FullScreenContentCallback c = fullScreenContentCallback;
            if (c != null) c.onAdImpression();
        });
        StandIn.post(() -> {
            OnPaidEventListener l = onPaidEventListener;
            AdValue value = StandIn.paidValue();
            if (l != null) l.onPaidEvent(value);
        });
        if (reward != null) StandIn.post(reward);
        StandIn.post(() -> {
            FullScreenContentCallback c = fullScreenContentCallback;
            if (c != null) c.onAdDismissedFullScreenContent();
        });
    }
}
