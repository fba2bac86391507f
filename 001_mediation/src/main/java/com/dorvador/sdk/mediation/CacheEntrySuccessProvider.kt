/*
 * Wraps the held entry, which may be null, in an AdSuccess when invoked.
 */
package com.dorvador.sdk.mediation

class CacheEntrySuccessProvider(private val entry: CacheEntry?, ) {
    suspend operator fun invoke(): AdSuccess<CacheEntry?> {
        return AdSuccess(entry)
    }
}
