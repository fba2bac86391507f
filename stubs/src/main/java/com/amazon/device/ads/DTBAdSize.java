// Stand-in for the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt): only the size constructors (display, interstitial, video).
package com.amazon.device.ads;

/**
 * The APS SDK's DTBAdSize has public getWidth, getHeight and getSlotUUID getters; this stub keeps
 * these values only in package-private fields.
 */
public class DTBAdSize {
    final int width;
    final int height;
    final String slotUUID;
    final boolean interstitial;
    final boolean video;

    public DTBAdSize(int width, int height, String slotUUID) {
        this(width, height, slotUUID, false, false);
    }

    DTBAdSize(int width, int height, String slotUUID, boolean interstitial, boolean video) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
        this.interstitial = interstitial;
        this.video = video;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID, true, false);
        }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
            super(playerWidth, playerHeight, slotUUID, false, true);
        }
    }
}
