// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): native ad with load (see BaseAd; placement id containing "nofill" gives
// onAdFailedToLoad 10001 "No fill"), text getters, registerViewForInteraction (posts onAdImpression; clicks on the clickable views post
// onAdClicked then onAdLeftApplication) and unregisterView.
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends BaseAd {
    private final List<View> clickableViews = new ArrayList<>();
    private boolean impressed;

    public NativeAd(Context context, String placementId) {
        super(context, placementId, new AdConfig());
    }

    public String getAdTitle() { return loaded ? "Liftoff ad " + placementId : null; }

    public String getAdBodyText() { return loaded ? "Liftoff native ad for placement " + placementId : null; }

    public String getAdCallToActionText() { return loaded ? "Install" : null; }

    public String getAdSponsoredText() { return loaded ? "Liftoff" : null; }

    public Double getAdStarRating() { return loaded ? 4.5 : null; }

    /** No icon URL, so nothing is fetched over the network. */
    public String getAppIcon() { return null; }

    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
        if (!loaded) return;
        if (mediaView != null) {
            TextView text = new TextView(mediaView.getContext());
            text.setText(getAdTitle());
            mediaView.removeAllViews();
            mediaView.addView(text);
        }
        unregisterView();
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(x -> click());
                this.clickableViews.add(v);
            }
        }
        if (!impressed) {
            impressed = true;
            post(l -> l.onAdImpression(this));
        }
    }

    public void unregisterView() {
        for (View v : clickableViews) v.setOnClickListener(null);
        clickableViews.clear();
    }
}
