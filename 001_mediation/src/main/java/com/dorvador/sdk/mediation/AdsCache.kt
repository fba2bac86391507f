/*
 * Keeps loaded ads in per-key priority queues held in a concurrent map. Each queue is guarded by
 * synchronizing on the queue itself, because PriorityQueue is not thread-safe. putAd creates a
 * queue on first use and inserts into it. pollAd drops expired entries from one key's queue,
 * applies the header-bidding price check, then takes the queue head. getAdForAdUnitId searches the
 * queues of all other keys for a matching ad unit. Expiry is worked out on each read from the
 * entry's request time and the ad's ttl.
 */
package com.dorvador.sdk.mediation

import android.os.Build
import android.util.Log
import com.dorvador.sdk.mediation.util.sdkLogger
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap

object AdsCache : Cache {
    private val queuesByKey = ConcurrentHashMap<String, PriorityQueue<CacheEntry>>()
    override fun pollAd(key: String, headerBidPriceRange: String?): CacheEntry? {
        val queue = queuesByKey[key] ?: return null
        synchronized(queue) {
            val now = System.currentTimeMillis()
            // PriorityQueue's iterator visits entries in no particular order. This loop therefore
            // only purges expired entries and finds a header-bidding entry; it does not rank them.
            val it = queue.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                if (!entry.isExpired(now)) {
                    // The first live header-bidding entry the loop meets decides the result: that
                    // entry is returned, or null is returned. When no price range is passed, this
                    // check is skipped and the loop only purges expired entries.
                    if (headerBidPriceRange != null && entry.fromHeaderBiddingSdk) {
                        val entryPrice = entry.ad.eCPM
                        val range = headerBidPriceRange.parseRange()
                        sdkLogger().invoke(
                            "CustomMediationEvent",
                            "Ad from header bidding partner exist with eCPM $entryPrice and yieldGroupBidPrice is $range"
                        )
                        // The two conditions together accept any price at or above the range
                        // start. For a range of 1.0..2.0, a price of 1.5 or 3.0 is returned, while
                        // 0.5 makes the method return null.
                        if (entryPrice != null && range != null && (entryPrice in range || entryPrice >= range.endInclusive)) {
                            sdkLogger().invoke(
                                "CustomMediationEvent",
                                "Returned header bidding partner exist with eCPM $entryPrice "
                            )
                            it.remove()
                            return entry
                        } else {
                            return null
                        }
                    }
                } else {
                    it.remove()
                }
            }
            // Otherwise hand out the highest-priority entry left in the queue
            return if (queue.isEmpty()) {
                null
            } else {
                // The comparator sorts in ascending order, so the head is the entry with the
                // smallest adTypePriority, with ties broken by the smallest sdkPriority.
                queue.remove().also { polled ->
                    Log.d("AdsCache", "get ad hashcode=${polled.ad.hashCode()} adunitid=${polled.adUnitId}")
                }
            }
        }
    }

    override fun putAd(key: String, entry: CacheEntry) {
        Log.d("AdsCache", "put ad hashcode=${entry.ad.hashCode()} adunitid=${entry.adUnitId}")
        // From API 24, computeIfAbsent creates the queue atomically. Older versions use
        // putIfAbsent, which returns a queue another thread may have put in first, so racing
        // threads still share one queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            queuesByKey.computeIfAbsent(key) { PriorityQueue(compareBy<CacheEntry> { it.adTypePriority }.thenBy { it.sdkPriority }) }
                .let { queue ->
                    synchronized(queue) {
                        queue.add(entry)
                    }
                }
        } else {
            val queue = queuesByKey[key] ?: PriorityQueue<CacheEntry>(15, compareBy<CacheEntry> { it.adTypePriority }.thenBy { it.sdkPriority }).let { queuesByKey.putIfAbsent(key, it) ?: it }
            synchronized(queue) { queue.add(entry) }
        }
    }

    /**
     * Expired entries are not purged here, so this can return true for a queue that pollAd would
     * then empty.
     */
    override fun hasAds(key: String): Boolean {
        return queuesByKey.containsKey(key) && queuesByKey[key]?.isNotEmpty() == true
    }

    /**
     * Skips expired entries but leaves them in their queues. It removes and returns the first
     * entry found whose adUnitId matches. The order of the map and its queues is unspecified, so
     * the entry found need not be the best priority.
     */
    override fun getAdForAdUnitId(adUnitId: String, keyToSkip: String?): CacheEntry? {
        queuesByKey.entries.forEach {
            if (it.key != keyToSkip) synchronized(it.value) {
                val iterator = it.value.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.isExpired(System.currentTimeMillis())) {
                        continue
                    }
                    if (entry.adUnitId == adUnitId) {
                        iterator.remove()
                        Log.d("AdsCache", "getAdOrNullForAdUnitId hashcode=${entry.ad.hashCode()} adunitid=${entry.adUnitId}")
                        // This non-local return leaves the inline forEach and releases the queue
                        // lock.
                        return entry
                    }

                }
            }
        }
        return null
    }

    private fun CacheEntry.isExpired(timeNow: Long): Boolean {
        // Remaining life is ttl minus the time elapsed since the request, so ttl is read in
        // milliseconds. For example, with ttl 60000, a request at 1000 and a current time of
        // 61000, the remaining life is 0, so the entry counts as expired.
        return ((ad.ttl - (timeNow - requestTimeInMs)) <= 0)
    }
}
