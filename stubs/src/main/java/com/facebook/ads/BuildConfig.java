// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
package com.facebook.ads;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
