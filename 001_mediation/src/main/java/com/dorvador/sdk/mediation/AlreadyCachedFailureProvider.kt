/*
 * Builds a fixed AdFailure with error code 1 on each call.
 */
package com.dorvador.sdk.mediation

class AlreadyCachedFailureProvider {
    suspend operator fun invoke(): AdFailure {
        return AdFailure(AdError(1, "Ad already exist"))
    }
}
