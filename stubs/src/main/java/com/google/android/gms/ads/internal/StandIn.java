// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): shared helpers of the stand-in (main-thread posting, "nofill" rule, paid value, images).
// An ad unit id containing "nofill" answers LoadAdError 3 "No fill"; paid events carry system property
// "standin.revenue" (USD, default 0.0025) as micros; "standin.initFail" containing "google" fails init.
package com.google.android.gms.ads.internal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public final class StandIn {
    public static final String DOMAIN = "com.google.android.gms.ads";

    private StandIn() {}

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isNoFill(String adUnitId) {
        return adUnitId != null && adUnitId.contains("nofill");
    }

    public static LoadAdError noFillError() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", DOMAIN);
    }

    public static boolean initFails() {
        String v = System.getProperty("standin.initFail");
        return v != null && v.toLowerCase().contains("google");
    }

    public static AdValue paidValue() {
        double revenue = 0.0025;
        String v = System.getProperty("standin.revenue");
        if (v != null) {
            try {
                revenue = Double.parseDouble(v.trim());
            } catch (NumberFormatException ignored) {
                // keep the default
            }
        }
        return new AdValue(AdValue.PrecisionType.PRECISE, "USD", Math.round(revenue * 1_000_000));
    }

    /** A plain colored image whose uri names what it stands for. */
    public static NativeAd.Image image(String path) {
        final Uri uri = Uri.parse("https://standin.google/" + Uri.encode(path, "/"));
        final Drawable drawable = new ColorDrawable(Color.rgb(66, 133, 244));
        return new NativeAd.Image() {
            @Override public Drawable getDrawable() { return drawable; }
            @Override public double getScale() { return 1.0; }
            @Override public Uri getUri() { return uri; }
        };
    }
}
