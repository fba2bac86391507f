/*
 * Adapts app-open callbacks coming from an adapter onto a public AppOpenAdEventsListener. Opened,
 * closed and failure events go only to the listener. Click, impression and paid events go to the
 * listener first and then to the matching lambda, which lets the caller act on them internally as
 * well.
 */
package com.dorvador.sdk.mediation

class AppOpenAdListenerReceiver(private val listener: AppOpenAdEventsListener,private val onAdClicked:()->Unit,private val onAdImpression:()->Unit,private val onAdRevenuePaid:(Double,String,String)->Unit) :
    MediationAppOpenCallback {
    override fun onAdOpened() {
        listener.onAdOpened()
    }

    override fun onAdClosed() {
        listener.onAdClosed()
    }

    override fun onAdClicked() {
        listener.onAdClicked()
        onAdClicked.invoke()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
        onAdImpression.invoke()
    }

    override fun onPaidEvent(revenue: Double, adUnitId: String, network: String) {
        listener.onAdRevenuePaid(revenue, adUnitId, network)
        onAdRevenuePaid.invoke(revenue, adUnitId, network)
    }

    /**
     * Failures reach the listener alone; none of the extra lambdas runs.
     */
    override fun onFailure(e: com.dorvador.sdk.mediation.AdError?) {
        listener.onFailure(e)
    }

}
