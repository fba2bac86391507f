// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * init answers on the main thread with onInitSuccess, or with onInitFailed when the system property
 * "standin.initFail" contains "ironsource".
 */
public class LevelPlay {
    public enum AdFormat { BANNER, INTERSTITIAL, NATIVE_AD, REWARDED }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        boolean fail = System.getProperty("standin.initFail", "").contains("ironsource");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onInitFailed(new LevelPlayInitError("Init failed for app key " + request.getAppKey()));
            } else {
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }
}
