// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): dpToPx (called by the SDK), plus the main-thread
// poster and application-context lookup the other stand-in classes share.
package com.applovin.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void runOnUiThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Stand-in helper: the context given to AppLovinSdk.getInstance, else the running Application. */
    public static Context appContext() {
        return AppLovinSdk.context != null ? AppLovinSdk.context : ActivityThread.currentApplication();
    }
}
