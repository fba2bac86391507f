// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only getInstance and initialize, which the SDK calls.
// initialize() completes asynchronously on the main thread; if system property "standin.initFail" contains "applovin",
// the listener is still called (AppLovin's only init path) but with a configuration whose isInitialized() is false.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    static Context context;

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context ctx) {
        if (ctx != null) context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        boolean fail = System.getProperty("standin.initFail", "").contains("applovin");
        AppLovinSdkUtils.runOnUiThread(() -> {
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration(config.getSdkKey(), !fail));
        });
    }
}
