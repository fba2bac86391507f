/*
 * Passes app-open ad events to a listener; for clicks, impressions and paid revenue it also calls
 * the matching lambda after the listener. Open, close and failure reach only the listener.
 */
package com.dorvador.sdk.mediation

class AppOpenAdListenerReceiver(
  private val listener: AppOpenAdEventsListener,
  private val onAdClicked: () -> Unit,
  private val onAdImpression: () -> Unit,
  private val onAdRevenuePaid: (revenue: Double, adUnitId: String, network: String) -> Unit,
) : MediationAppOpenCallback {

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

  /**
   * The same revenue, ad unit id and network values go to both the listener and the lambda.
   */
  override fun onAdRevenuePaid(revenue: Double, adUnitId: String, network: String) {
    listener.onAdRevenuePaid(revenue, adUnitId, network)
    onAdRevenuePaid.invoke(revenue, adUnitId, network)
  }

  override fun onFailure(adError: AdError?) {
    listener.onFailure(adError)
  }


}
