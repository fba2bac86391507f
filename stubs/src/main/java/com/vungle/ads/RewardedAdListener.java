// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): the rewarded listener the SDK implements.
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
