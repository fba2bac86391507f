/*
 * Wraps a cached ad entry as the successful outcome of a request.
 */
package com.dorvador.sdk.mediation

class AdSuccess<R>(val data: CacheEntry) : AdResult<R>()
