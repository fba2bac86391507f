// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
package com.facebook.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
