// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): LoadAdError, the error a failed load reports (code 3 "No fill" for a no-fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
