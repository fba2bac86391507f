// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract double getScale();
        public abstract Uri getUri();
    }
}
