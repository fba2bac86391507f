// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): the banner listener the SDK implements.
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
