// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): the older formats.NativeAd, of which the SDK uses only the Image class it extends.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract double getScale();
        public abstract Uri getUri();
    }
}
