package com.dorvador.sdk.mediation

/**
 * Interface to be notified on various events from a rewarded ad.
 */
interface MediationRewardedCallback : MediationCallback {
    /** Called when the video ad starts playing. */
    fun onVideoStart()

    /** Called when the user has earned a reward. */
    fun onUserEarnedReward(reward: Reward)

    /** Called when the video ad is completed. */
    fun onVideoComplete()

    /** Called when the ad has been dismissed. */
    fun onAdDismissed()
}
