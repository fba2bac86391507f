// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): the interstitial listener the SDK implements.
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
