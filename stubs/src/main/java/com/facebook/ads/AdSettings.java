// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
package com.facebook.ads;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class AdSettings {
    private static final List<String> testDevices = new ArrayList<>();
    private static boolean testMode;

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        if (deviceIdHash != null && !testDevices.contains(deviceIdHash)) testDevices.add(deviceIdHash);
    }

    public static synchronized boolean isTestMode(Context context) {
        return testMode;
    }

    public static synchronized void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }
}
