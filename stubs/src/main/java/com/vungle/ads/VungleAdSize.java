// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): banner sizes in dp (BANNER, width, height, getValidAdSizeFromSize).
package com.vungle.ads;

public class VungleAdSize {
    public static final VungleAdSize BANNER = new VungleAdSize(320, 50);

    private final int width;
    private final int height;

    VungleAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static VungleAdSize getValidAdSizeFromSize(int width, int height, String placementId) {
        return width > 0 && height > 0 ? new VungleAdSize(width, height) : BANNER;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
