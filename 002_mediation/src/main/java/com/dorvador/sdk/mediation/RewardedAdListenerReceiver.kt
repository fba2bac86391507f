/*
 * Passes mediation rewarded-ad callbacks on to a RewardedAdEventsListener, and for click,
 * impression, close and revenue events also runs hooks given at construction. Reward,
 * video-complete and video-start events reach only the listener. In every paired case the listener
 * is notified before the hook runs.
 */
package com.dorvador.sdk.mediation

internal class RewardedAdListenerReceiver(
    private val listener: RewardedAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdClosed: () -> Unit,
    private val onAdRevenuePaid: (revenue: Double, adUnitId: String, network: String) -> Unit
) : MediationRewardedCallback {
    override fun onUserEarnedReward(reward: Reward) {
        listener.onUserEarnedReward(reward)
    }

    override fun onVideoComplete() {
        listener.onVideoComplete()
    }

    override fun onVideoClosed() {
        listener.onVideoClosed()
        // Video close is the only event that fires the onAdClosed hook.
        onAdClosed()
    }

    override fun onVideoStart() {
        listener.onVideoStart()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(revenue = revenue, adUnitId = adUnitId, network = network)
        onAdRevenuePaid.invoke(revenue, adUnitId, network)
    }
}
