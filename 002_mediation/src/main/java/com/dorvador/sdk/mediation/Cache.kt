/*
 * Contract for storing loaded ads under a key and taking them back by priority, header-bidding
 * price range, ad unit or SDK.
 */
package com.dorvador.sdk.mediation

interface Cache {

  fun getOrNull(key: String, bidPriceRange: String?): CacheEntry?

  fun getOrNullAdFromHeaderBidding(key: String, bidPriceRange: String?): CacheEntry?

  fun put(key: String, ad: CacheEntry): Boolean

  fun exists(key: String): Boolean

  fun getAdOrNullForAdUnitId(adUnitId: String, placement: String?): CacheEntry?

  fun doesAdExistForSdk(
    key: String,
    sdk: SDK?,
    adUnitId: String,
    adType: AdType
  ): Boolean
}
