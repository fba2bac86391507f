/*
 * Adds reward-earned and video start, completion and close events to the base callback.
 */
package com.dorvador.sdk.mediation

interface MediationRewardedCallback: MediationCallback {
    fun onUserEarnedReward(reward: Reward)
    fun onVideoClosed()
    fun onVideoStart()
    fun onVideoComplete()
}
