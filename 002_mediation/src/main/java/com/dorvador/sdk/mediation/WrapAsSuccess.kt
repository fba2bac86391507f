/*
 * Wraps a cache entry in an AdSuccess result without modifying it.
 */
package com.dorvador.sdk.mediation

internal suspend fun wrapAsSuccess(entry: CacheEntry): AdSuccess<CacheEntry>
    = AdSuccess(data = entry)
