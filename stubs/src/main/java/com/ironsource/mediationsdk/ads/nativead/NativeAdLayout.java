// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows the registered ad's title; a click on this layout reports onAdClicked for that ad. */
public class NativeAdLayout extends FrameLayout {
    private final TextView text;
    private LevelPlayNativeAd nativeAd;

    public NativeAdLayout(Context context) {
        super(context);
        text = new TextView(context);
        addView(text);
        setOnClickListener(v -> { if (nativeAd != null) nativeAd.click(); });
    }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        text.setText(nativeAd.getTitle());
    }
}
