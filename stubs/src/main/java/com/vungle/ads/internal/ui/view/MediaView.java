// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): the native media view (constructor only); NativeAd puts its text in it.
package com.vungle.ads.internal.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
