// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): the AdFormat values the SDK names (BANNER, NATIVE).
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER,
    NATIVE
}
