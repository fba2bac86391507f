// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): MobileAds.initialize, getInitializationStatus, setRequestConfiguration, registerWebView.
// initialize completes asynchronously on the main thread with one adapter "com.google.android.gms.ads.MobileAds" READY;
// when system property "standin.initFail" contains "google" that adapter is NOT_READY (the same listener path).
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.StandIn;
import java.util.Collections;

public final class MobileAds {
    private static volatile InitializationStatus status;
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIn.post(() -> {
            boolean fail = StandIn.initFails();
            AdapterStatus adapter = new AdapterStatus(
                    fail ? AdapterStatus.State.NOT_READY : AdapterStatus.State.READY,
                    fail ? "Initialization failed (standin.initFail)" : "Ready", 0);
            status = new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(), adapter));
            if (listener != null) listener.onInitializationComplete(status);
        });
    }

    /** Null until initialize has completed. */
    public static InitializationStatus getInitializationStatus() { return status; }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }

    public static void registerWebView(WebView webView) {
        // nothing to register with: the stand-in has no ad-web-view bridge
    }
}
