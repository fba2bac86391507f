// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only getInstance, enableTesting, enableLogging, useGeoLocation. Init completes asynchronously on the main thread; if system property "standin.initFail" contains "amazon", init is marked failed and every later DTBAdRequest.loadAd answers onFailure (the only path the caller handles).
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdRegistration {
    static final int NOT_STARTED = 0, READY = 1, FAILED = 2;
    static volatile int state = NOT_STARTED;
    private static AdRegistration instance;
    private final String appKey;
    private final Context context;

    private AdRegistration(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        instance = new AdRegistration(appKey, context);
        boolean fail = System.getProperty("standin.initFail", "").contains("amazon");
        runOnMain(() -> state = fail ? FAILED : READY);
        return instance;
    }

    public static void enableTesting(boolean enabled) {}

    public static void enableLogging(boolean enabled) {}

    public static void useGeoLocation(boolean enabled) {}

    static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
