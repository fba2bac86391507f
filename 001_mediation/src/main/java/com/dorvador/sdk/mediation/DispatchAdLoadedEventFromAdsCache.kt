/*
 * Takes one ad out of the shared AdsCache for a placement and hands it to the host listener, first
 * attaching a callback receiver so later clicks, impressions and revenue go through the per-format
 * dispatch objects. Control branches once on the cache result: a miss either fails or starts a new
 * load through the manager, and a hit falls into a type switch over the mediation ad classes. Each
 * branch looks up the listeners stored in manager.pendingCacheMap for this configuration and
 * builds the matching receiver from them. The load callback always fires after the callback
 * wiring, so events raised once the host shows the ad already have a receiver.
 */
package com.dorvador.sdk.mediation

/**
 * Delivers the cached ad for [placement] to the host-app [listener] and wires the ad's
 * click / impression / revenue callbacks to the listeners registered for [configuration].
 *
 * When nothing is cached, a request with a yield-group bid price range fails with "No Fill";
 * any other request logs the cache miss and starts a fresh load.
 *
 * ### Adding a new ad type
 * Add a new `is MediationXxxAd` branch.
 */
internal class DispatchAdLoadedEventFromAdsCache(
  private val configuration: AdRequestConfiguration,
  private val manager: DorvaDorMediationManager,
  private val listener: MediationAdListener,
  private val placement: Placement,
  private val adUnitKey: String,
  private val isPreloaded: Boolean
) {

  /**
   * Runs with the manager as receiver so loadAd and pendingCacheMap resolve against it. The result
   * is Unit on a cache miss and null for a unified ad that has none of its three formats; other
   * branches end in the listener call.
   */
  suspend operator fun invoke() = manager.run {
    // The price range filters the cached ads when it is set; with no range only the placement id
    // selects the ad.
    val adInstance = AdsCache.pollAd(
      placement = placement.id,
      price = configuration.yieldGroupBidPriceRange
    )

    // A cache entry whose ad is null is handled exactly like an empty cache below.
    val adInstanceAd = adInstance?.ad

    if (adInstance == null || adInstanceAd == null) {
      // A request pinned to a yield-group price range gets no reload, since the range is its
      // filter; it reports code 3 "No Fill" and stops.
      if (configuration.yieldGroupBidPriceRange != null) {
        listener.onFailure(
          AdError(code = 3, message = "No Fill")
        )
      } else {
        // Without a price range, the miss is recorded under the AD_CACHED event before loading,
        // with the configuration's placement as the yield group and the request placement id as
        // placement.
        AdLogger.log(
          adKey = adUnitKey,
          eventType = EventType.AD_CACHED,
          yieldGroup = configuration.placement,
          placement = placement.id,
          extra = mapOf("errorLog" to "5")
        )
        // loadAd reuses the same listener, so the host receives the outcome of the fresh load
        // instead of a cached ad.
        loadAd(configuration, listener)
      }
      // Return early so nothing below runs for a miss; adInstance and adInstanceAd are known
      // non-null after this point.
      return@run Unit
    }

    // Keyed by the cached instance's own adUnitId, which can differ from the adUnitKey passed in.
    // Each impression dispatcher below receives this map.
    val adCacheMap = AdCacheMap(
      adUnitKey = adInstance.adUnitId,
      placementKey = placement.id,
      dorvaDorType = adInstanceAd.sdk.name
    )

    // Each branch follows the same order: look up stored listeners, wire the callback if the
    // needed listener exists, then report the load. The order of the is checks matters if one ad
    // class extends another, because the first match wins.
    when (adInstanceAd) {
      is MediationVideoAd -> {
        // With no pendingCacheMap entry, or a null listener in it, no callback is set, yet the ad
        // is still delivered below and its events are simply not dispatched.
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val videoListener = cacheMap.videoListener
          if (videoListener != null) {
            adInstanceAd.setMediationCallback(
              listener = VideoAdListenerReceiver(
                receiver           = videoListener,
                dispatchClick      = DispatchVideoClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchVideoImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchRevenue    = DispatchVideoRevenue
              )
            )
          }
        }
        // Called whether or not wiring happened, so the host always learns of the load.
        listener.onVideoAdLoaded(adInstanceAd)
      }
      is MediationBannerVideoAd -> {
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val adListener = cacheMap.adListener
          if (adListener != null) {
            adInstanceAd.setMediationCallback(
              listener = AdListenerReceiver(
                receiver           = adListener,
                dispatchClick      = DispatchBannerVideoClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchBannerVideoImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchRevenue    = DispatchBannerVideoRevenue
              )
            )
          }
        }
        // Banner-video ads use the generic adListener, like banner, native and custom-format ads,
        // rather than a format-specific one.
        listener.onBannerVideoAdLoaded(adInstanceAd)
      }
      is MediationInterstitialAd -> {
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val interstitialListener = cacheMap.interstitialListener
          if (interstitialListener != null) {
            adInstanceAd.setMediationCallback(
              listener = InterstitialAdListenerReceiver(
                receiver           = interstitialListener,
                dispatchClick      = DispatchInterstitialClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchInterstitialImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchRevenue    = DispatchInterstitialRevenue
              )
            )
          }
        }
        listener.onInterstitialAdLoaded(adInstanceAd)
      }
      is MediationBannerAd -> {
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val adListener = cacheMap.adListener
          if (adListener != null) {
            adInstanceAd.setMediationCallback(
              listener = AdListenerReceiver(
                receiver           = adListener,
                dispatchClick      = DispatchBannerClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchBannerImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchRevenue    = DispatchBannerRevenue
              )
            )
          }
        }
        listener.onBannerAdLoaded(adInstanceAd)
      }
      is MediationNativeAd -> {
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val adListener = cacheMap.adListener
          if (adListener != null) {
            adInstanceAd.setMediationCallback(
              listener = AdListenerReceiver(
                receiver           = adListener,
                dispatchClick      = DispatchNativeClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchNativeImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchRevenue    = DispatchNativeRevenue
              )
            )
          }
        }
        listener.onNativeAdLoaded(adInstanceAd)
      }
      is MediationRewardedAd -> {
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val rewarded = cacheMap.rewardedListener
          if (rewarded != null) {
            // Rewarded is the only format that also gets a close dispatcher; it receives the
            // manager itself through this@run together with the configuration.
            adInstanceAd.setMediationCallback(
              listener = RewardedAdListenerReceiver(
                receiver           = rewarded,
                dispatchClick      = DispatchRewardedClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchRewardedImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchClosed     = DispatchRewardedClosed(this@run, configuration),
                dispatchRevenue    = DispatchRewardedRevenue
              )
            )
          }
        }
        listener.onRewardedAdLoaded(adInstanceAd)
      }
      is MediationUnifiedAd -> {
        // A unified ad can hold several formats; the checks run banner first, then native, then
        // custom format, so a unified ad with both banner and native parts is delivered only as a
        // banner.
        when {
          adInstanceAd.bannerAd != null -> {
            val bannerAd = adInstanceAd.bannerAd!!
            manager.pendingCacheMap[configuration]?.let { cacheMap ->
              val adListener = cacheMap.adListener
              if (adListener != null) {
                // The callback is set on the unified wrapper, not on the inner banner, and the
                // unified banner click and impression dispatchers take no ad object, unlike the
                // native and custom-format ones below.
                adInstanceAd.setMediationCallback(
                  listener = AdListenerReceiver(
                    receiver           = adListener,
                    dispatchClick      = DispatchUnifiedBannerClick(configuration, adInstance, adUnitKey),
                    dispatchImpression = DispatchUnifiedBannerImpression(manager, adCacheMap, configuration, adInstance, adUnitKey, isPreloaded),
                    dispatchRevenue    = DispatchUnifiedBannerRevenue
                  )
                )
              }
            }
            listener.onBannerAdLoaded(bannerAd)
          }
          // Reached only when bannerAd is null.
          adInstanceAd.nativeAd != null -> {
            val nativeAd = adInstanceAd.nativeAd!!
            manager.pendingCacheMap[configuration]?.let { cacheMap ->
              val adListener = cacheMap.adListener
              if (adListener != null) {
                adInstanceAd.setMediationCallback(
                  listener = AdListenerReceiver(
                    receiver           = adListener,
                    dispatchClick      = DispatchUnifiedNativeClick(adInstanceAd, configuration, adInstance, adUnitKey),
                    dispatchImpression = DispatchUnifiedNativeImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                    dispatchRevenue    = DispatchUnifiedNativeRevenue
                  )
                )
              }
            }
            listener.onNativeAdLoaded(nativeAd)
          }
          // Reached only when both bannerAd and nativeAd are null; if this part is null too, the
          // else branch returns null and no listener method is called.
          adInstanceAd.nativeCustomFormatAd != null -> {
            val nativeCustomFormatAd = adInstanceAd.nativeCustomFormatAd!!
            manager.pendingCacheMap[configuration]?.let { cacheMap ->
              val adListener = cacheMap.adListener
              if (adListener != null) {
                adInstanceAd.setMediationCallback(
                  listener = AdListenerReceiver(
                    receiver           = adListener,
                    dispatchClick      = DispatchUnifiedNativeCustomClick(adInstanceAd, configuration, adInstance, adUnitKey),
                    dispatchImpression = DispatchUnifiedNativeCustomImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                    dispatchRevenue    = DispatchUnifiedNativeCustomRevenue
                  )
                )
              }
            }
            // Hands the inner custom-format ad to the listener, while the callback sits on the
            // unified wrapper.
            listener.onNativeCustomFormatAdLoaded(nativeCustomFormatAd)
          }
          else -> return@run null
        }
      }
      is MediationNativeCustomFormatAd -> {
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val adListener = cacheMap.adListener
          if (adListener != null) {
            adInstanceAd.setMediationCallback(
              listener = AdListenerReceiver(
                receiver           = adListener,
                dispatchClick      = DispatchNativeCustomClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchNativeCustomImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchRevenue    = DispatchNativeCustomRevenue
              )
            )
          }
        }
        // A standalone custom-format ad goes through the same listener method as the unified case,
        // but with its own click and impression dispatchers.
        listener.onNativeCustomFormatAdLoaded(adInstanceAd)
      }
      is MediationAppOpenAd -> {
        manager.pendingCacheMap[configuration]?.let { cacheMap ->
          val appOpen = cacheMap.appOpenListener
          if (appOpen != null) {
            adInstanceAd.setMediationCallback(
              listener = AppOpenAdListenerReceiver(
                receiver           = appOpen,
                dispatchClick      = DispatchAppOpenClick(adInstanceAd, configuration, adInstance, adUnitKey),
                dispatchImpression = DispatchAppOpenImpression(adInstanceAd, adCacheMap, configuration, manager, adInstance, adUnitKey, isPreloaded),
                dispatchRevenue    = DispatchAppOpenRevenue
              )
            )
          }
        }
        // Any ad class not matched by these branches reaches the else case and throws
        // IllegalStateException, after the ad has already been taken from the cache.
        listener.onAppOpenAdLoaded(adInstanceAd)
      }
      else -> throw IllegalStateException("No ad instance found")
    }
  }
}
