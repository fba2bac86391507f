// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MediaContent; the SDK reads only its aspect ratio.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
