// Stand-in for the Google IMA SDK (an ad service, not rebuilt): only the members the SDK calls.
// IMA has no init callback: createImaSdkSettings() returns at once. When the system property
// "standin.initFail" contains "ima", the SDK counts as failed to initialise and every ad request made
// through ImaAdsLoader reports an AdErrorEvent (code 1005, FAILED_TO_REQUEST_ADS) on the main thread.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    /** True when "standin.initFail" names this network ("ima"). */
    public static boolean initFailed() {
        String fail = System.getProperty("standin.initFail");
        return fail != null && fail.contains("ima");
    }
}
