/*
 * Routes mediation rewarded-ad callbacks to the public RewardedAdEventsListener and, for click,
 * impression, dismissal and paid events, afterwards runs the matching internal hook passed to the
 * constructor. Reward, video-complete and video-start events reach only the listener.
 */
package com.dorvador.sdk.mediation

internal class RewardedAdListenerReceiver(
    private val listener: RewardedAdEventsListener,
    private val onAdClicked: () -> Unit,
    private val onAdImpression: () -> Unit,
    private val onAdClosed: () -> Unit,
    private val onAdRevenuePaid: (Double, String, String) -> Unit
) : MediationRewardedCallback {
    override fun onUserEarnedReward(reward: Reward) {
        listener.onUserEarnedReward(reward)
    }

    override fun onVideoComplete() {
        listener.onVideoComplete()
    }

    /**
     * A dismissal is reported to the listener as a closed video, and only then is the internal
     * close hook run.
     */
    override fun onAdDismissed() {
        listener.onVideoClosed()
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

    /**
     * The same revenue, ad unit and network values go unchanged to both the listener and the
     * internal hook.
     */
    override fun onPaidEvent(revenue: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(
            revenue = revenue,
            adUnitId = adUnitId,
            network = network,
        )
        onAdRevenuePaid(
            revenue,
            adUnitId,
            network,
        )
    }
}
