// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediaView, a plain FrameLayout that shows a colored block once a native ad is set on its NativeAdView.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private MediaContent mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent mediaContent) {
        this.mediaContent = mediaContent;
        setBackground(mediaContent == null ? null : new ColorDrawable(Color.rgb(66, 133, 244)));
    }

    public MediaContent getMediaContent() { return mediaContent; }
}
