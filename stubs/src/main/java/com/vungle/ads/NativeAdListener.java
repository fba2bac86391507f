// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): the native listener the SDK implements.
package com.vungle.ads;

public interface NativeAdListener extends BaseAdListener {
}
