// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the value handed to the init listener (the SDK ignores it).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String sdkKey;
    private final boolean initialized;

    AppLovinSdkConfiguration(String sdkKey, boolean initialized) {
        this.sdkKey = sdkKey;
        this.initialized = initialized;
    }

    public String getSdkKey() { return sdkKey; }

    public boolean isInitialized() { return initialized; }
}
