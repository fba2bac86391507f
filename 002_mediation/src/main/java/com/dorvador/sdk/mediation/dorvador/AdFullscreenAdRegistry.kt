package com.dorvador.sdk.mediation.dorvador

import java.util.concurrent.ConcurrentHashMap

/**
 * Registry for active fullscreen ad instances, keyed by instance ID.
 */
object AdFullscreenAdRegistry {
    private val activeAds = ConcurrentHashMap<String, AdFullscreenAd>()

    fun register(ad: AdFullscreenAd) {
        // A later ad with the same instanceId overwrites the earlier entry.
        activeAds[ad.instanceId] = ad
    }

    fun get(instanceId: String?): AdFullscreenAd? {
        // A null ID returns null instead of reaching ConcurrentHashMap, which rejects null keys.
        return instanceId?.let { activeAds[it] }
    }

    fun remove(instanceId: String) {
        activeAds.remove(instanceId)
    }
}
