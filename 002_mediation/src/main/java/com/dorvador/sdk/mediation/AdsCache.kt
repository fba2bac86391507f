/*
 * Holds loaded ads for the whole process in a ConcurrentHashMap from a string key to a
 * PriorityQueue. Each queue is ordered by ad type priority, then SDK priority, and all access to a
 * queue's contents locks on that queue. Reads drop expired entries as they scan them.
 * Header-bidding entries are returned only when their eCPM lies inside or above the price range
 * parsed from bidPriceRange. getOrNullAdFromHeaderBidding unmaps a queue that becomes empty, so
 * put checks under the lock that its queue is still mapped and retries with a new one if not.
 */
package com.dorvador.sdk.mediation

import android.os.Build
import android.util.Log
import com.dorvador.sdk.mediation.util.sdkDebugLog
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap

internal object AdsCache : Cache {

  /**
   * The map is concurrent, but PriorityQueue is not, so every iteration or change of a queue
   * happens inside synchronized(queue).
   */
  private val adsCache: MutableMap<String, PriorityQueue<CacheEntry>> = ConcurrentHashMap()

  private fun isExpired(entry: CacheEntry, currentTimeInMs: Long) =
    getRemainingTtl(entry, currentTimeInMs) <= 0

  /**
   * For example, requestTimeInMs 1000 and ttl 5000 at time 4000 leaves 2000 ms; at time 6000 it
   * leaves 0, which isExpired counts as expired.
   */
  private fun getRemainingTtl(entry: CacheEntry, currentTimeInMs: Long): Long {
    val age = currentTimeInMs - entry.requestTimeInMs
    return (entry.ad.ttl - age)
  }

  override fun getOrNull(key: String, bidPriceRange: String?): CacheEntry? {
    val queue = adsCache[key]
    if (queue != null) {
      synchronized(queue) {
        val current = System.currentTimeMillis()
        // A PriorityQueue iterator visits entries in no particular order, so which header-bidding
        // entry is met first is not decided by priority.
        val it = queue.iterator()
        while (it.hasNext()) {
          val ad = it.next()
          if (isExpired(ad, current)) {
            it.remove()
            continue
          }
          // The first live header-bidding entry decides the result, even when non-header-bidding
          // entries are still queued.
          if (bidPriceRange != null && ad.fromHeaderBiddingSdk) {
            val adEcpm = ad.ad.eCPM
            val audienceYieldGroupBidPrice = parsePriceRange(bidPriceRange)
            sdkDebugLog.invoke(
              "CustomMediationEvent",
              "Ad from header bidding partner exist with eCPM $adEcpm and yieldGroupBidPrice is $audienceYieldGroupBidPrice"
            )
            // With a range of 1.0 to 2.0, an eCPM of 1.5 (inside) or 3.0 (at or above the end) is
            // returned, and 0.5 gives null; a null eCPM or unparsable range also gives null.
            if (adEcpm != null &&
              audienceYieldGroupBidPrice != null &&
              (audienceYieldGroupBidPrice.contains(adEcpm) || adEcpm >= audienceYieldGroupBidPrice.endInclusive)
            ) {
              sdkDebugLog.invoke(
                "CustomMediationEvent",
                "Returned header bidding partner exist with eCPM $adEcpm "
              )
              it.remove()
              return ad
            }
            //There is no point of continuing, because there is an ad but it doesn't match the price range.
            return null
          }
        }

        // Reached only when no live header-bidding entry exists or bidPriceRange is null; remove()
        // takes the head, the entry with the smallest adTypePriority, then the smallest
        // sdkPriority.
        if (queue.isNotEmpty()) {
          val ad = queue.remove()
          Log.d("AdsCache", "get ad hashcode=${ad.ad.hashCode()} adunitid=${ad.adUnitId}")
          return ad
        }
      }
    }
    return null
  }


  /**
   * Unlike getOrNull, this keeps scanning past header-bidding entries whose price doesn't match,
   * and never returns a non-header-bidding entry.
   */
  override fun getOrNullAdFromHeaderBidding(
    key: String,
    bidPriceRange: String?
  ): CacheEntry? {
    val current = System.currentTimeMillis()
    val audienceYieldGroupBidPrice = parsePriceRange(bidPriceRange)

    val queue = adsCache[key]
    if (queue != null) {
      synchronized(queue) {
        val it = queue.iterator()

        while (it.hasNext()) {
          val ad = it.next()
          if (isExpired(ad, current)) {
            sdkDebugLog.invoke(
              "CustomMediationEvent",
              "Ad is expired removing it from cache"
            )
            it.remove()
          } else {
            if (ad.fromHeaderBiddingSdk) {
              val adEcpm = ad.ad.eCPM
              sdkDebugLog.invoke(
                "CustomMediationEvent",
                "Ad from header bidding partner exist with eCPM $adEcpm and yieldGroupBidPrice is $audienceYieldGroupBidPrice"
              )
              if (adEcpm != null && audienceYieldGroupBidPrice != null &&
                (
                  audienceYieldGroupBidPrice.contains(
                    adEcpm.toDouble()
                  ) || adEcpm.toDouble() >= audienceYieldGroupBidPrice.endInclusive
                  )
              ) {
                sdkDebugLog.invoke(
                  "CustomMediationEvent",
                  "Returned header bidding partner exist with eCPM $adEcpm "
                )
                it.remove()
                return ad
              }
            }
          }
        }
        // The identity check stops a newer queue that another thread mapped under this key from
        // being removed.
        if (queue.isEmpty() && adsCache[key] === queue) {
          adsCache.remove(key)
        }
      }
    }
    return null
  }

  override fun put(key: String, ad: CacheEntry): Boolean {

    Log.d("AdsCache", "put ad hashcode=${ad.ad.hashCode()} adunitid=${ad.adUnitId}")

    // Entries are ordered by ad type priority, then by SDK priority
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // computeIfAbsent creates the queue atomically but needs API 24; older devices use getOrPut
      // below.
      val queue = adsCache.computeIfAbsent(key) {
        // The comparator sorts ascending, so lower priority values sit nearer the head.
        PriorityQueue(15, compareBy<CacheEntry> { it.adTypePriority }.thenBy { it.sdkPriority })
      }
      // A null from addIfAttached means the queue was unmapped meanwhile, so put runs again and
      // gets or creates the current queue.
      addIfAttached(key, queue, ad) ?: put(key, ad)
    } else {
      val queue = adsCache.getOrPut(key) {
        PriorityQueue(15, compareBy<CacheEntry> { it.adTypePriority }.thenBy { it.sdkPriority })
      }
      addIfAttached(key, queue, ad) ?: put(key, ad)
    }
  }

  private fun addIfAttached(key: String, queue: PriorityQueue<CacheEntry>, ad: CacheEntry): Boolean? =
    synchronized(queue) { if (adsCache[key] === queue) queue.add(ad) else null }

  /**
   * Does not check ttl, so a queue holding only expired entries still counts as existing.
   */
  override fun exists(key: String): Boolean {
    val queue = adsCache[key]
    return adsCache.containsKey(key) && queue != null && queue.isNotEmpty()
  }

  /**
   * Searches the queues of every key except placement, all of them when placement is null, and
   * removes the first live entry with that ad unit id; expired entries are skipped but left in
   * place.
   */
  override fun getAdOrNullForAdUnitId(adUnitId: String, placement: String?): CacheEntry? {
    adsCache.forEach { (key, queue) ->
      if (key != placement) synchronized(queue) {

        val it = queue.iterator()
        while (it.hasNext()) {
          val ad = it.next()
          val isExpired = isExpired(ad, System.currentTimeMillis())
          if (!isExpired) {
            if (ad.adUnitId == adUnitId) {
              it.remove()
              Log.d(
                "AdsCache",
                "getAdOrNullForAdUnitId hashcode=${ad.ad.hashCode()} adunitid=${ad.adUnitId}"
              )
              return ad
            }
          }
        }
      }
    }

    return null
  }

  /**
   * Only reads: it reports whether a live entry matches the SDK, ad type and ad unit id, and
   * removes nothing.
   */
  override fun doesAdExistForSdk(
    key: String,
    sdk: SDK?,
    adUnitId: String,
    adType: AdType
  ): Boolean {
    if (exists(key)) {
      val queue = adsCache[key]
      if (queue != null) synchronized(queue) {
        if (queue.isNotEmpty()) {
          queue.forEach {
            val isExpired = isExpired(it, System.currentTimeMillis())
            if (!isExpired) {
              if (it.ad.sdk == sdk && it.ad.adType == adType && it.adUnitId == adUnitId) {
                return true
              }
            }
          }
        }
      }
    }
    return false
  }
}
