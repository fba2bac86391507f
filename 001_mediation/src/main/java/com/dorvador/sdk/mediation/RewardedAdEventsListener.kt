package com.dorvador.sdk.mediation

import androidx.annotation.Keep

/**
 * Interface definition for a callback that will be called for certain rewarded ad events.
 */
@Keep
abstract class RewardedAdEventsListener {
    abstract fun onAdClicked()

    abstract fun onAdImpression()

    /**
     * Called when the user should be granted some kind of reward
     * The amount of the reward is included here
     */
    abstract fun onUserEarnedReward(reward: Reward)

    abstract fun onVideoComplete()

    /**
     * Called when the rewarded ad is dismissed.
     */
    abstract fun onVideoClosed()

    abstract fun onVideoStart()

    /**
     * Called once per paid event, with the ad unit and network it came from.
     */
    abstract fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String)
}
