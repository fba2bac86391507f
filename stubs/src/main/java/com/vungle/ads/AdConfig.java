// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt); the SDK only calls the no-arg constructor.
package com.vungle.ads;

public class AdConfig {
    public AdConfig() {
    }
}
