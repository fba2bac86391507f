/*
 * Holds one optional listener for each ad kind in mutable fields, so callers can set, replace or
 * clear each one separately.
 */
package com.dorvador.sdk.mediation

class AdListenersWrapper(
    var adsEventsListener: AdEventsListener? = null,
    var interstitialAdEventsListener: InterstitialAdEventsListener? = null,
    var rewardedAdEventsListener: RewardedAdEventsListener? = null,
    var appOpenAdEventsListener: AppOpenAdEventsListener? = null,
    var videoAdEventsListener: VideoAdEventsListener? = null
)
