// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the rewarded ad listener the SDK implements.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
