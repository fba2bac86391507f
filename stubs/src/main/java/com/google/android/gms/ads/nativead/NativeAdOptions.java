// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): NativeAdOptions (AdChoices placement, custom mute) and its Builder.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private final int adChoicesPlacement;
    private final boolean requestCustomMuteThisAd;

    private NativeAdOptions(Builder b) {
        adChoicesPlacement = b.adChoicesPlacement;
        requestCustomMuteThisAd = b.requestCustomMuteThisAd;
    }

    public int getAdChoicesPlacement() { return adChoicesPlacement; }
    public boolean shouldRequestCustomMuteThisAd() { return requestCustomMuteThisAd; }

    public static final class Builder {
        private int adChoicesPlacement = ADCHOICES_TOP_RIGHT;
        private boolean requestCustomMuteThisAd;

        public Builder setAdChoicesPlacement(int placement) { adChoicesPlacement = placement; return this; }
        public Builder setRequestCustomMuteThisAd(boolean request) { requestCustomMuteThisAd = request; return this; }
        public NativeAdOptions build() { return new NativeAdOptions(this); }
    }
}
