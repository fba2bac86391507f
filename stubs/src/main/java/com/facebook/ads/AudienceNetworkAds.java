// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
// initialize() reports success asynchronously on the main thread; if the system property
// "standin.initFail" contains "meta" it reports an InitResult with isSuccess() == false instead.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            final InitListener l = listener;
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean fail = System.getProperty("standin.initFail", "").contains("meta");
                if (!fail) initialized = true;
                InitResult result = fail
                        ? new InitResult(false, "Meta Audience Network initialization failed")
                        : new InitResult(true, "Initialized");
                if (l != null) l.onInitialized(result);
            });
        }
    }
}
