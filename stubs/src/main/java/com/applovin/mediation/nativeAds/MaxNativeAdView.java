// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the native ad view handed to onNativeAdLoaded.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    MaxNativeAdView(Context context, String text) {
        super(context);
        TextView label = new TextView(context);
        label.setText(text);
        addView(label);
    }
}
