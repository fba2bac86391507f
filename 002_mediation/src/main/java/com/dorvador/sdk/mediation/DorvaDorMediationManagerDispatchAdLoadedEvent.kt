/*
 * Serves an ad request from the manager's ad cache, or falls back when nothing suitable is cached.
 * On a cache hit, the branch is chosen by the ad's concrete type. Each branch looks up the
 * listener wrapper registered for the request in listenersMap and wraps the matching event
 * listener in a receiver whose click and impression hooks log through AdLogger. It attaches that
 * receiver to the ad, then passes the ad to the caller's MediationAdListener. Impression hooks
 * also count a view for the ad unit and call cacheAdAfterAdImpression. On a miss, the function
 * either reports no fill or starts a fresh load through loadAd.
 */
package com.dorvador.sdk.mediation

/**
 * Delivers one cached ad for placement, or reports or retries when none is found. reqId tags every
 * event logged for this ad. clickedOnRequest only appears as the "cl" value, "1" or "0", on
 * impression events. On a hit, each branch makes exactly one on...Loaded call, with two
 * exceptions: an ad type with no branch throws, and a unified ad with no banner, native or custom
 * native part calls nothing. On a miss, the outcome depends on whether the configuration carries a
 * yield-group bid price range.
 */
internal suspend fun DorvaDorMediationManager.dispatchAdLoadedEventFromAdsCache(
    placement: Placement,
    adRequestConfiguration: AdRequestConfiguration,
    listener: MediationAdListener,
    reqId: String,
    clickedOnRequest: Boolean
): Unit {
    // The request's yield-group price range is part of the cache lookup. Whether that range is
    // null also decides the miss handling at the end of this function.
    val cacheEntry = getAdOrNullFromCache(
        placement = placement,
        yieldGroupBidPriceRange = adRequestConfiguration.yieldGroupBidPriceRange
    )
    // A null entry skips all delivery logic and goes straight to the miss handling in the else
    // branch.
    if (cacheEntry != null) {
        // This key is built once and captured by every impression hook below. The view count is
        // therefore keyed by the cached ad unit id, this placement's id and the SDK's enum name
        // stored as a string, not by the request configuration.
        val value = AdCacheMap(
            adUnitId = cacheEntry.adUnitId,
            placementId = placement.id,
            sdk = cacheEntry.ad.sdk.name
        )

        // The hooks keep capturing cacheEntry rather than adInstance, because they need its
        // adUnitId and reuse cacheEntry.ad.sdk for logging.
        val adInstance = cacheEntry.ad

        // The concrete ad type decides four things: which listener field is read from the wrapper,
        // which receiver class wraps it, which AdType is logged, and which listener callback
        // delivers the ad. The checks run top to bottom and the first matching type wins.
        when (adInstance) {
            is MediationVideoAd -> {
                // Listener wrappers are keyed by the whole request configuration. If the entry is
                // missing or its videoAdEventsListener is null, this call never assigns the ad's
                // mediationCallback, so none of the hooks below are attached, but the ad is still
                // delivered. If the stored value is not an AdListenersWrapper, the cast throws
                // ClassCastException.
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.videoAdEventsListener?.let { videoAdEventsListener ->
                    adInstance.mediationCallback = VideoAdListenerReceiver(
                            listener = videoAdEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.VIDEO,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.VIDEO,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // The receiver is assigned before the ad is handed over. Events the ad raises once
                // the app holds it therefore already go through the logging and counting hooks.
                listener.onVideoAdLoaded(adInstance)
            }

            is MediationBannerVideoAd -> {
                // Banner video ads share the generic adsEventsListener and AdListenerReceiver with
                // the banner, native and custom native branches. Only the logged AdType,
                // BANNER_VIDEO, sets this branch apart.
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.adsEventsListener?.let { adEventsListener ->
                    adInstance.mediationCallback = AdListenerReceiver(
                            listener = adEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.BANNER_VIDEO,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.BANNER_VIDEO,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // The ad is delivered through the banner video callback, not the banner one, even
                // though the listener field used above is the generic one.
                listener.onBannerVideoAdLoaded(adInstance)
            }

            is MediationInterstitialAd -> {
                // Interstitials read their own listener field and use
                // InterstitialAdListenerReceiver. The hooks have the same shape as the video
                // branch and log AdType.INTERSTITIAL.
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.interstitialAdEventsListener?.let { interstitialAdEventsListener ->
                    adInstance.mediationCallback = InterstitialAdListenerReceiver(
                            listener = interstitialAdEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.INTERSTITIAL,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.INTERSTITIAL,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // The interstitial is delivered even if no interstitial listener was registered.
                // In that case its click and impression events are not logged by this function.
                listener.onInterstitialAdLoaded(adInstance)
            }

            is MediationBannerAd -> {
                // Every branch's impression hook follows the same order. It raises the view count
                // for the cache key, then calls cacheAdAfterAdImpression with the same
                // configuration, then logs the event. Click hooks log with null params. For
                // example, clickedOnRequest = true yields params {"cl": "1"} on the impression
                // event and nothing extra on the click event. Revenue callbacks are accepted and
                // ignored.
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.adsEventsListener?.let { adEventsListener ->
                    adInstance.mediationCallback = AdListenerReceiver(
                            listener = adEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.BANNER,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.BANNER,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // Standalone banners are delivered through onBannerAdLoaded, the same callback the
                // unified branch uses for its banner part.
                listener.onBannerAdLoaded(adInstance)
            }

            is MediationNativeAd -> {
                // Native ads use the generic adsEventsListener and log AdType.NATIVE on clicks and
                // impressions.
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.adsEventsListener?.let { adEventsListener ->
                    adInstance.mediationCallback = AdListenerReceiver(
                            listener = adEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.NATIVE,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.NATIVE,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // The native ad itself is passed on, not a wrapper around it.
                listener.onNativeAdLoaded(adInstance)
            }

            is MediationRewardedAd -> {
                // Rewarded is the only branch that also sets onAdClosed. It passes a
                // RewardedCacheAction built from the ad, this manager and the request
                // configuration, so close handling can reach the manager's state for this request.
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.rewardedAdEventsListener?.let { rewardedAdEventsListener ->
                    adInstance.mediationCallback = RewardedAdListenerReceiver(
                            listener = rewardedAdEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.REWARDED,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.REWARDED,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdClosed = RewardedCacheAction(adInstance, this, adRequestConfiguration),
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // The rewarded ad is delivered after the receiver, including its close action, has
                // been attached.
                listener.onRewardedAdLoaded(adInstance)
            }

            is MediationUnifiedAd -> {
                // A unified ad carries one concrete format: banner first, then native, then custom native.
                val bannerAd = adInstance.bannerAd
                // Only the first non-null part is delivered. The receiver is attached to the
                // unified adInstance, not to the part, while the listener receives the part
                // itself.
                if (bannerAd != null) {
                    // The wrapper lookup is repeated inside each part's branch, so an absent
                    // wrapper affects only which hooks are attached, not which part is delivered.
                    val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                    listenerTemp?.adsEventsListener?.let { adEventsListener ->
                        adInstance.mediationCallback = AdListenerReceiver(
                                listener = adEventsListener,
                                onAdClicked = {
                                    AdLogger.logEvent(
                                        requestId = reqId,
                                        eventType = EventType.AD_CLICKED,
                                        adType = AdType.BANNER,
                                        placement = adRequestConfiguration.placement,
                                        adUnitId = cacheEntry.adUnitId,
                                        sdk = cacheEntry.ad.sdk,
                                        params = null
                                    )
                                },
                                onAdImpression = {
                                    incrementAdUnitViewCount(value, adRequestConfiguration)
                                    cacheAdAfterAdImpression(adRequestConfiguration)

                                    AdLogger.logEvent(
                                        requestId = reqId,
                                        eventType = EventType.AD_IMPRESSION,
                                        adType = AdType.BANNER,
                                        placement = adRequestConfiguration.placement,
                                        adUnitId = cacheEntry.adUnitId,
                                        sdk = cacheEntry.ad.sdk,
                                        params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                    )
                                },
                                onAdRevenuePaid = { _, _, _ -> }
                            )
                    }

                    // A unified banner part is logged and delivered exactly like a standalone
                    // banner, with AdType.BANNER.
                    listener.onBannerAdLoaded(bannerAd)
                } else {
                    // The native part is checked only when bannerAd is null, so a unified ad with
                    // both parts yields just the banner.
                    val nativeAd = adInstance.nativeAd
                    if (nativeAd != null) {
                        val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                        listenerTemp?.adsEventsListener?.let { adEventsListener ->
                            adInstance.mediationCallback = AdListenerReceiver(
                                    listener = adEventsListener,
                                    onAdClicked = {
                                        AdLogger.logEvent(
                                            requestId = reqId,
                                            eventType = EventType.AD_CLICKED,
                                            adType = AdType.NATIVE,
                                            placement = adRequestConfiguration.placement,
                                            adUnitId = cacheEntry.adUnitId,
                                            sdk = cacheEntry.ad.sdk,
                                            params = null
                                        )
                                    },
                                    onAdImpression = {
                                        incrementAdUnitViewCount(value, adRequestConfiguration)
                                        cacheAdAfterAdImpression(adRequestConfiguration)

                                        AdLogger.logEvent(
                                            requestId = reqId,
                                            eventType = EventType.AD_IMPRESSION,
                                            adType = AdType.NATIVE,
                                            placement = adRequestConfiguration.placement,
                                            adUnitId = cacheEntry.adUnitId,
                                            sdk = cacheEntry.ad.sdk,
                                            params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                        )
                                    },
                                    onAdRevenuePaid = { _, _, _ -> }
                                )
                        }

                        // The native part is delivered through the same callback as standalone
                        // native ads.
                        listener.onNativeAdLoaded(nativeAd)
                    } else {
                        val nativeCustomFormatAd = adInstance.nativeCustomFormatAd
                        // If this part is also null, the branch ends without calling the listener,
                        // so the caller receives neither a loaded nor a failure callback.
                        if (nativeCustomFormatAd != null) {
                            val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                            listenerTemp?.adsEventsListener?.let { adEventsListener ->
                                adInstance.mediationCallback = AdListenerReceiver(
                                        listener = adEventsListener,
                                        onAdClicked = {
                                            AdLogger.logEvent(
                                                requestId = reqId,
                                                eventType = EventType.AD_CLICKED,
                                                adType = AdType.NATIVE_CUSTOM,
                                                placement = adRequestConfiguration.placement,
                                                adUnitId = cacheEntry.adUnitId,
                                                sdk = cacheEntry.ad.sdk,
                                                params = buildMap {
                                                    // Headline and body are read when the click happens,
                                                    // not at load time, and each is cut to its first 100
                                                    // characters. A 250-character headline is logged as
                                                    // characters 0 to 99, while a 40-character one is
                                                    // logged unchanged.
                                                    put("headline", nativeCustomFormatAd.getText("Headline").toString().take(100))
                                                    put("body", nativeCustomFormatAd.getText("Body").toString().take(100))
                                                }
                                            )
                                        },
                                        onAdImpression = {
                                            incrementAdUnitViewCount(value, adRequestConfiguration)
                                            cacheAdAfterAdImpression(adRequestConfiguration)

                                            AdLogger.logEvent(
                                                requestId = reqId,
                                                eventType = EventType.AD_IMPRESSION,
                                                adType = AdType.NATIVE_CUSTOM,
                                                placement = adRequestConfiguration.placement,
                                                adUnitId = cacheEntry.adUnitId,
                                                sdk = cacheEntry.ad.sdk,
                                                params = buildMap {
                                                    // The impression event re-reads both texts at
                                                    // impression time under the same 100-character cut.
                                                    put("headline", nativeCustomFormatAd.getText("Headline").toString().take(100))
                                                    put("body", nativeCustomFormatAd.getText("Body").toString().take(100))
                                                    // Unlike every other branch, these impression params
                                                    // carry three keys: headline, body and "cl". A
                                                    // clicked-on-request impression therefore logs
                                                    // {"headline": …, "body": …, "cl": "1"}.
                                                    put("cl", if (clickedOnRequest) "1" else "0")
                                                }
                                            )
                                        },
                                        onAdRevenuePaid = { _, _, _ -> }
                                    )
                            }

                            // The custom native part is delivered through the same callback as a
                            // standalone custom native ad.
                            listener.onNativeCustomFormatAdLoaded(nativeCustomFormatAd)
                        }
                    }
                }
            }

            is MediationNativeCustomFormatAd -> {
                // Standalone custom native ads log no headline or body. Their click params are
                // null, and their impression params hold only "cl".
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.adsEventsListener?.let { adEventsListener ->
                    adInstance.mediationCallback = AdListenerReceiver(
                            listener = adEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.NATIVE_CUSTOM,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.NATIVE_CUSTOM,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // The standalone ad is passed as is, whereas the unified branch passes only its
                // nativeCustomFormatAd part.
                listener.onNativeCustomFormatAdLoaded(adInstance)
            }

            is MediationAppOpenAd -> {
                // App-open ads read appOpenAdEventsListener and use AppOpenAdListenerReceiver.
                // Otherwise the hooks match the other branches, with AdType.APP_OPEN.
                val listenerTemp = listenersMap[adRequestConfiguration] as AdListenersWrapper?

                listenerTemp?.appOpenAdEventsListener?.let { appOpenAdEventsListener ->
                    adInstance.mediationCallback = AppOpenAdListenerReceiver(
                            listener = appOpenAdEventsListener,
                            onAdClicked = {
                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_CLICKED,
                                    adType = AdType.APP_OPEN,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = null
                                )
                            },
                            onAdImpression = {
                                incrementAdUnitViewCount(value, adRequestConfiguration)
                                cacheAdAfterAdImpression(adRequestConfiguration)

                                AdLogger.logEvent(
                                    requestId = reqId,
                                    eventType = EventType.AD_IMPRESSION,
                                    adType = AdType.APP_OPEN,
                                    placement = adRequestConfiguration.placement,
                                    adUnitId = cacheEntry.adUnitId,
                                    sdk = cacheEntry.ad.sdk,
                                    params = mapOf("cl" to (if (clickedOnRequest) "1" else "0"))
                                )
                            },
                            onAdRevenuePaid = { _, _, _ -> }
                        )
                }

                // The app-open ad is delivered after any available receiver has been attached.
                listener.onAppOpenAdLoaded(adInstance)
            }

            else -> {
                // error throws IllegalStateException, which exits this suspend function
                // exceptionally. The listener gets no callback, and nothing is counted or logged
                // for this entry.
                error("No ad instance found")
            }
        }
    } else {
        // Nothing cached: yield-group requests fail, others fall back to a fresh load.
        if (adRequestConfiguration.yieldGroupBidPriceRange != null) {
            // Code 3 with the message "No Fill" is sent straight to the caller. This path logs no
            // event and attempts no load.
            listener.onFailure(
                AdError(
                    3,
                    "No Fill"
                )
            )
        } else {
            // The miss is logged as an AD_CACHED event with no ad type or SDK. The placement id
            // stands in the adUnitId field, and errorLog is set to "5".
            AdLogger.logEvent(
                requestId = reqId,
                eventType = EventType.AD_CACHED,
                adType = null,
                placement = adRequestConfiguration.placement,
                adUnitId = placement.id,
                sdk = null,
                params = buildMap { put("errorLog", "5") }
            )

            // loadAd receives the original configuration and listener. This function does not call
            // the listener itself on this path and returns once loadAd returns.
            loadAd(
                adRequestConfiguration,
                listener
            )
        }
    }
}
