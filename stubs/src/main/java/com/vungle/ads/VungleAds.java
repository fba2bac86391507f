// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): init, bidding token and integration name.
// init reports onSuccess on the main thread, or onError(code 3) when system property "standin.initFail" contains "liftoff".
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class VungleAds {
    public enum WrapperFramework { vunglehbs }

    private static String biddingToken;

    public static void init(Context context, String appId, InitializationListener listener) {
        String fail = System.getProperty("standin.initFail");
        boolean failed = fail != null && fail.contains("liftoff");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failed) {
                listener.onError(new VungleError(VungleError.SDK_INIT_FAILED, "Liftoff SDK init failed for app " + appId));
            } else {
                listener.onSuccess();
            }
        });
    }

    public static synchronized String getBiddingToken(Context context) {
        if (biddingToken == null) {
            biddingToken = "liftoff-" + UUID.randomUUID();
        }
        return biddingToken;
    }

    public static void setIntegrationName(WrapperFramework framework, String version) {
    }
}
